/*
 * Runtime exception with a fixed user-facing message about the login credentials.
 */
package com.ixlerel.exceptions;

public class IxlerelCredentialException extends RuntimeException{
	public IxlerelCredentialException(){
		super("请检查用户名和密码是否正确");
	}
}
