/*
 * Public int code and String message, read directly with no accessors.
 */
package com.app.net.bean;

/**
 * 注册
 * {"code":"40","message":"此用户已存在"}
 */
//{"code":"20","message":"注册成功"}
public class RegisterResultInfo {

	public int code;
	public String message;
}
