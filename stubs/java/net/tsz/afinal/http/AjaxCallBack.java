// Stand-in for the afinal HTTP library: the callback of a FinalHttp request, doing nothing by default.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
