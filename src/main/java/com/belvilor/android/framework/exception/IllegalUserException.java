package com.belvilor.android.framework.exception;

/**
 * 当前用户信息不存在或不可用时抛出
 */
public class IllegalUserException extends Exception {

	private static final long serialVersionUID = 4271361926433562831L;

	public IllegalUserException(String message) {
		super(message);
	}
}
