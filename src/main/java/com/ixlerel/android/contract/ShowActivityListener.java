package com.ixlerel.android.contract;

import android.content.Context;
import android.view.View;

/**
 * Click listener that opens a screen from the given context.
 */
public abstract class ShowActivityListener implements View.OnClickListener {
	protected Context ctx;

	public ShowActivityListener(Context ctx) {
		this.ctx = ctx;
	}
}
