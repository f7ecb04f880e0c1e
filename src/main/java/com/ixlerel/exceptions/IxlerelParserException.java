/*
 * Runtime exception for a failed response parse, built either with a fixed message or around the
 * cause.
 */
package com.ixlerel.exceptions;

public class IxlerelParserException extends RuntimeException{
	public IxlerelParserException(){
		super("对不起，解析返回结果出错，请联系开发人员");
	}
	public IxlerelParserException(Throwable throwable){
		super(throwable);
	}
}
