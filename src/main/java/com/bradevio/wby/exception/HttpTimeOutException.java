/*
 * Gives an HTTP timeout its own HttpException subtype so callers can catch it separately; both
 * constructors pass straight to HttpException.
 */
package com.bradevio.wby.exception;

public class HttpTimeOutException extends HttpException {
	private static final long serialVersionUID = 7818375828146090191L;

	public HttpTimeOutException() {
		super();
	}

	public HttpTimeOutException(String detailMessage) {
		super(detailMessage);
	}
}
