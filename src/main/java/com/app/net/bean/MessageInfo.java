/*
 * Public int code and String message, read and written directly.
 */
package com.app.net.bean;

/**
 * 此Bean存放消息通知
 * 
 * 
 */
public class MessageInfo {

	public int code;
	public String message;
}
