/*
 * Network exception that holds a string resource id: socket timeouts map to the timeout text, and
 * other IOExceptions print their stack trace and map to the general I/O text.
 */
package com.ixlerel.exceptions;

import com.ixlerel.android.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class IxlerelIOException extends IxlerelException{
	public IxlerelIOException(int error) {
		super(error);
	}
	public IxlerelIOException(IOException ex){
		if (ex instanceof SocketTimeoutException) {
			mMsgResourceId = R.string.exception_net_timeout;
		}else{
			ex.printStackTrace();
			mMsgResourceId = R.string.exception_net_ioexception;
		}
	}
}
