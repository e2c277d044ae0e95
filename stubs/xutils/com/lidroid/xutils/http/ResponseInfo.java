// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils.http;

/** The answer of a request: the body in result. */
public class ResponseInfo<T> {
	public final T result;

	/**
	 * Unlike xUtils, no HttpResponse, status code or headers here.
	 */
	public ResponseInfo(T result) {
		this.result = result;
	}
}
