// Stand-in for the Tencent open SDK's HttpStatusException.
package com.tencent.open;

public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String msg) {
		super(msg);
	}
}
