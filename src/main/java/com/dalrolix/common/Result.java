/*
 * Holds shared constants for reporting operation outcomes: a size value of 10, an empty string,
 * success and failure status strings, and a nested set of user-facing failure messages in Chinese
 * text.
 */
package com.dalrolix.common;

public final class Result {

	public final static int SIZE = 10;
	public final static String EMPTY = "";
	public final static String SUCCESS = "success";
	public final static String FAILURE = "failure";

	/**
	 * @description 操作失败提示信息
	 */
	public interface Message {
		public final static String SERVER_ERROR = "服务器异常";
		public final static String NOT_EXISTS = "资源不存在";
		public final static String ILLEGAL_REQUEST = "非法请求";
		public final static String ACCOUNT_EXISTS = "账号已经存在";
		public final static String PHONE_EXISTS = "手机号码已经被使用";
		public final static String CODE_EXPIRE = "验证码过期";
		public final static String SESSION_EXPIRE = "会话过期";
		public final static String INFO_INCOMPLETION = "信息不完整";
		public final static String USER_INVALID = "账号或密码错误";
	}
}
