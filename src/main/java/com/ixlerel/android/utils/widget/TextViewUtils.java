/*
 * Linkifies a TextView's current text: standard links first, then mention matches as content URIs
 * with the matched text appended.
 */
package com.ixlerel.android.utils.widget;

import android.text.util.Linkify;
import android.widget.TextView;

import com.ixlerel.android.Constants;

public class TextViewUtils {
	public static void mentionAndLink(TextView textView){
        Linkify.addLinks(textView, Linkify.ALL);		
		Linkify.addLinks(textView, Constants.MENTION_PATTERN, "content://com.ixlerel.android.provider/users/");
	}
}
