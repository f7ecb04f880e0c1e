/*
 * Renders statuses as list rows, caching child lookups in a wrapper kept on the row view. Every
 * bind resets each optional part of a recycled row: the avatar goes back to a default before its
 * asynchronous load, the text is hidden when empty, link and forwarded lines appear only when
 * present, and the picture and place icons follow the status flags. Text is linkified after being
 * set so mentions and URLs become clickable.
 */
package com.ixlerel.android.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixlerel.android.R;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.android.utils.widget.TextViewUtils;
import com.ixlerel.model.Attachments;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;

public class StatusListAdapter extends IxlerelListAdapter<Status> {
	public StatusListAdapter(Context context, ModelList<Status> statuses) {
		super(context, statuses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatusViewWrapper wrapper;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params while
			// leaving the list to attach the row itself.
			convertView = inflater.inflate(R.layout.status_view, parent, false);
			wrapper = new StatusViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (StatusViewWrapper) convertView.getTag();
		}

		Status status = getItem(position);
		// 头像
		ImageView avatarView = wrapper.avatarView;
		// The default icon stays until the loader fills the view; the position tag and argument
		// tie the load to this row.
		avatarView.setImageResource(R.drawable.default_icon);
		avatarView.setTag(Integer.valueOf(position));
		ImageLoader.start(status.getSender().getAvatar(), avatarView, position);
		avatarView.setOnClickListener(new UserTabActivity.ShowMeListener(ctx, String.valueOf(status.getSender().getId())));
		// 名字，使用screenName。
		wrapper.usernameText.setText(status.getSender().getScreenName());
		wrapper.dateText.setText(status.getRelativeDate());

		// 状态内容
		TextView textView = wrapper.textView;
		textView.setText(status.getText());
		// Runs after setText because Linkify scans the text the view already holds.
		TextViewUtils.mentionAndLink(textView);
		// Null or empty text hides the view; visibility is set on every bind since a recycled row
		// may carry the previous state.
		textView.setVisibility(TextUtils.isEmpty(status.getText()) ? View.GONE
				: View.VISIBLE);

		// Each branch below sets visibility both ways, because a recycled row may still show the
		// link or forward of an earlier status.
		if (status.hasLinkAttachment()) {
			Attachments.LinkAttachment linkAttachment = (Attachments.LinkAttachment) status
					.getAttachemnt();
			// link显示地址
			TextView linkView = wrapper.linkView;
			// Html.fromHtml renders the attachment's link-with-title markup as styled text.
			linkView.setText(Html.fromHtml(linkAttachment
					.getLinkWithTitle()));
			linkView.setVisibility(View.VISIBLE);
		} else {
			wrapper.linkView.setVisibility(View.GONE);
		}
		
		if (status.getForwardedStatus() != null) {
			TextView forwardedView = wrapper.forwardedView;
			Status forwardedStatus = status.getForwardedStatus();
			// Concatenating the Spanned from fromHtml with a String keeps only its plain
			// characters, so tags are stripped and styling is dropped.
			forwardedView.setText(forwardedStatus.getSender().getDisplayName() + ": " + Html.fromHtml(forwardedStatus.getText()));
			forwardedView.setVisibility(View.VISIBLE);
		} else {
			wrapper.forwardedView.setVisibility(View.GONE);
		}

		wrapper.pictureIcon.setVisibility(status.hasPicture() ? View.VISIBLE : View.GONE);
		wrapper.placeIcon.setVisibility(status.hasGeo() ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	/**
	 * Built once per inflated row and reused through the view tag.
	 */
	private class StatusViewWrapper {
		TextView usernameText;
		TextView dateText;
		TextView textView;
		TextView linkView;
		TextView forwardedView;
		ImageView placeIcon;
		ImageView pictureIcon;
		ImageView avatarView;

		public StatusViewWrapper(View base) {
			this.usernameText = (TextView) base.findViewById(R.id.status_user_name);
			this.dateText = (TextView) base.findViewById(R.id.status_date);
			this.textView = (TextView) base.findViewById(R.id.status_text_view);
			this.linkView = (TextView) base.findViewById(R.id.status_view_link_text);
			this.forwardedView = (TextView) base.findViewById(R.id.status_view_forwarded_status);
			this.placeIcon = (ImageView) base.findViewById(R.id.status_view_place_icon);
			this.pictureIcon = (ImageView) base.findViewById(R.id.status_view_picture_icon);
			this.avatarView = (ImageView) base.findViewById(R.id.status_user_icon);
		}
	}
}
