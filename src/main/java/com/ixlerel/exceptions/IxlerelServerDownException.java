/*
 * Runtime exception with a fixed message for when the API server is unavailable.
 */
package com.ixlerel.exceptions;

public class IxlerelServerDownException extends RuntimeException{
	public IxlerelServerDownException(){
		super("API服务器不可用，可能正在维护，请稍后再试");
	}
}
