// Stand-in for droid-fu's image loader (no registry serves droid-fu): it hands the work on to
// Universal Image Loader.
package com.github.droidfu.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageLoader {
	private static final ImageCache imageCache = new ImageCache();

	/** Images loaded are kept in memory and in files, so a second display comes from the cache. */
	public static void initialize(Context context) {
		DisplayImageOptions cached = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		loader().init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(cached).build());
	}

	public static void start(String url, ImageView view) {
		loader().displayImage(url, view);
	}

	/**
	 * Sets the image only while the view's tag is still position and the view was asked for no
	 * other image since, so a recycled list row never shows the image of the row it showed before.
	 */
	public static void start(String url, final ImageView view, final int position) {
		loader().displayImage(url, new ImageViewAware(view) {
			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View v) {
				if (Integer.valueOf(position).equals(view.getTag()))
					super.setImageBitmapInto(bitmap, v);
			}
		});
	}

	/** Drops the images held in memory. */
	public static void clearCache() {
		loader().clearMemoryCache();
	}

	public static ImageCache getImageCache() {
		return imageCache;
	}

	private static com.nostra13.universalimageloader.core.ImageLoader loader() {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	public static class ImageCache {
		public void clearMemAndFileCache() {
			loader().clearMemoryCache();
			loader().clearDiskCache();
		}
	}
}
