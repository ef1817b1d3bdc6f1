// Stand-in for the Tencent open SDK's NetworkUnavailableException.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String msg) {
		super(msg);
	}
}
