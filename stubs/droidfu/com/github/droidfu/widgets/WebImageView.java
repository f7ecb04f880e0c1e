// Stand-in for droid-fu's web image view (no registry serves droid-fu): it hands the loading on
// to Universal Image Loader.
package com.github.droidfu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows the picture at the URL last set, once loadImage is called.
 */
public class WebImageView extends ImageView {
	private String imageUrl;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		ImageLoader.getInstance().displayImage(imageUrl, this);
	}
}
