// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: an I/O error or a non-2xx answer. */
public class HttpException extends Exception {
	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
