/*
 * Serializable attachment that can render itself into a view and reports a type string and default
 * text.
 */
package com.ixlerel.model;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface Attachement extends Serializable{
	public void showInView(View view,Context context);
	public String defaultString();
	public String getType();
}
