// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: an I/O error or a non-2xx answer (its status in getExceptionCode). */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
