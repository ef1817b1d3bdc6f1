/*
 * A plain checked exception that carries an optional detail message.
 */
package com.bradevio.wby.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException() {
		super();
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}
}
