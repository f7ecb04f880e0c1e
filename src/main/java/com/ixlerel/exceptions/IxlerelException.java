/*
 * Base runtime exception that carries either a text message or an Android string resource id; the
 * id stays 0 unless the int constructor sets it.
 */
package com.ixlerel.exceptions;

public class IxlerelException extends RuntimeException{
	protected int mMsgResourceId;
	public IxlerelException(){}
	public IxlerelException(String mesage){
		super(mesage);
	}
	public IxlerelException(String message,int statusCode){
		super(String.format("不能与API服务器正常通信(%d),请稍后再试", statusCode));
	}
	public IxlerelException(int resId){
		mMsgResourceId = resId;
	}
	public int getMsgResourceId(){
		return mMsgResourceId;
	}
}
