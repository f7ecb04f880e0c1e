/*
 * Builds a status attachment from its json and shows it in a status view. fromJson picks the class
 * from the json's type field. Each class fills its own child of the given view and makes it
 * visible, and getType returns the same type string that fromJson matched.
 */
package com.ixlerel.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixlerel.android.R;
import com.ixlerel.android.utils.json.SimpleJson;

/**
 * 动态的附件：链接或图片
 */
public class Attachments {

	/**
	 * @return the attachment the json describes by its type, or null
	 */
	public static Attachement fromJson(SimpleJson json) {
		if (json == null)
			return null;
		String type = json.getString("type");
		if ("LINK".equals(type))
			return new LinkAttachment(json.getString("url"), json.getString("title"));
		if ("PICTURE".equals(type))
			return new PictureAttachment(json.getString("url"));
		// An unknown or missing type gives no attachment, just as null json does.
		return null;
	}

	public static class LinkAttachment implements Attachement {
		private String link;
		private String title;

		public LinkAttachment(String link, String title) {
			this.link = link;
			this.title = title;
		}

		/**
		 * @return an html link showing the title, or the link itself when there is no title
		 */
		public String getLinkWithTitle() {
			return String.format("<a href=\"%s\">%s</a>", link, TextUtils.isEmpty(title) ? link : title);
		}

		public void showInView(View view, Context context) {
			// The given view must contain R.id.status_detail_lav; the picture class looks up
			// status_detail_image instead.
			TextView linkView = (TextView) view.findViewById(R.id.status_detail_lav);
			linkView.setText(Html.fromHtml(getLinkWithTitle()));
			// Without LinkMovementMethod, the link in the TextView would not respond to touches.
			linkView.setMovementMethod(LinkMovementMethod.getInstance());
			linkView.setVisibility(View.VISIBLE);
		}

		/**
		 * The bare link, without the title.
		 */
		public String defaultString() {
			return link;
		}

		public String getType() {
			return "LINK";
		}
	}

	public static class PictureAttachment implements Attachement {
		private String url;

		public PictureAttachment(String url) {
			this.url = url;
		}

		public void showInView(View view, Context context) {
			ImageView imageView = (ImageView) view.findViewById(R.id.status_detail_image);
			imageView.setVisibility(View.VISIBLE);
			// Starts loading the picture at url into the now visible image view.
			ImageLoader.start(url, imageView);
		}

		public String defaultString() {
			return url;
		}

		public String getType() {
			return "PICTURE";
		}
	}
}
