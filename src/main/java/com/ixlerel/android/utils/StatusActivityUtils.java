package com.ixlerel.android.utils;

import android.content.Context;
import android.view.View;

import com.ixlerel.model.Status;

public class StatusActivityUtils {
	/**
	 * Shows the status's attachment in the attachment view, or hides the view when there is none.
	 */
	public static void showAttachment(Status status, View view, Context context) {
		if (status.hasAttachment()) {
			view.setVisibility(View.VISIBLE);
			status.getAttachemnt().showInView(view, context);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
