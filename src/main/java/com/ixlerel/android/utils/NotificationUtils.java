/*
 * Shows error messages as toasts lasting Constants.TOAST_DELAY.
 */
package com.ixlerel.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixlerel.android.Constants;
import com.ixlerel.exceptions.IxlerelException;

public class NotificationUtils {
	/**
	 * Shows an IxlerelException's message resource when it has one, else the message.
	 */
	public static void toastError(Context context, Exception e) {
		// Zero means no resource: any non-IxlerelException gets it, as does an IxlerelException
		// without one, and both fall back to the message text.
		int resId = e instanceof IxlerelException ? ((IxlerelException) e).getMsgResourceId() : 0;
		if (resId != 0)
			Toast.makeText(context, resId, Constants.TOAST_DELAY).show();
		else
			toastError(context, e.getMessage());
	}

	public static void toastError(Context context, String message) {
		Toast.makeText(context, message, Constants.TOAST_DELAY).show();
	}
}
