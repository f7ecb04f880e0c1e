/*
 * Shows a WebImageView, points it at the given URL, then starts loading that URL.
 */
package com.ixlerel.android.utils.widget;

import android.view.View;

import com.github.droidfu.widgets.WebImageView;

public class WebImageViewUtils {
	public static void loadImage(WebImageView imageView, String url){
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageUrl(url);
        imageView.loadImage();
	}
}
