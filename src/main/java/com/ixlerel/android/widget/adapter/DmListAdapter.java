/*
 * Renders direct messages as list rows, reusing recycled row views through a holder stored in the
 * view tag so child lookups happen once per inflated row. Each bind fills the sender's avatar
 * (loaded asynchronously), display name, relative date and message text, and makes the avatar open
 * the sender.
 */
package com.ixlerel.android.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixlerel.android.R;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.model.Dm;
import com.ixlerel.model.ModelList;

public class DmListAdapter extends IxlerelListAdapter<Dm> {

	public DmListAdapter(Context context, ModelList<Dm> dmList) {
		super(context, dmList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Dm dm = getItem(position);
		ViewHolder holder;
		// A null convertView means no row to recycle, so a row is inflated and its children cached
		// in a new ViewHolder; otherwise the holder is read back from the recycled row's tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.dm, null);
			holder = new ViewHolder();
			holder.usernameText = (TextView) convertView.findViewById(R.id.dm_user_name);
			holder.dateText = (TextView) convertView.findViewById(R.id.dm_date);
			holder.textView = (TextView) convertView.findViewById(R.id.dm_text_view);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.dm_user_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset first so a recycled row never shows the previous sender's avatar while loading.
		holder.avatarView.setImageResource(R.drawable.default_icon);
		// The avatar is tagged with the same position passed to ImageLoader.start, tying the
		// pending load to this row.
		holder.avatarView.setTag(Integer.valueOf(position));
		ImageLoader.start(dm.getSender().getAvatar(), holder.avatarView, position);
		holder.usernameText.setText(dm.getSender().getDisplayName());
		holder.dateText.setText(dm.getRelativeDate());
		holder.textView.setText(dm.getText());	
		// A new listener is attached on every bind, replacing the one left from the row's previous
		// message.
		holder.avatarView.setOnClickListener(new UserTabActivity.ShowMeListener(ctx, dm.getSender().getId().toString()));
		return convertView;
	}
	

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	private static class ViewHolder {
		public TextView usernameText;
		public TextView dateText;
		public TextView textView;
		public ImageView avatarView;
	}
}
