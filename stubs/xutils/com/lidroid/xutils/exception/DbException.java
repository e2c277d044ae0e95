// Stand-in for the xUtils 2 library: a small working replacement written from the app's calls.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String msg) {
		super(msg);
	}

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
