/*
 * Renders users as rows with an avatar, the combined screen name and name, and a follow-state
 * label, reusing row views through a holder in the view tag. The avatar is reset to a default,
 * tagged with the position and loaded asynchronously, and tapping it opens that user.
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
import com.ixlerel.model.User;

import java.util.List;

public class UserArrayAdapter extends IxlerelListAdapter<User> {

	public UserArrayAdapter(Context context, List<User> users) {
		super(context, users);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = this.getItem(position);
		
		ViewHolder holder;
		if(convertView == null){
			// Inflated with a null parent, so the layout params declared on the row's root are not
			// applied.
			convertView = inflater.inflate(R.layout.user_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageView imageView = holder.avatarView;
		imageView.setImageResource(R.drawable.default_icon);
		imageView.setTag(Integer.valueOf(position));	
		ImageLoader.start(user.getAvatar(), imageView, position);
		
		holder.nameView.setText(user.getScreenNameAndName());
		// A followed user gets the stat_follow label, any other gets stat_unfollow; only the label
		// is set here, with no click handler.
		String name = ctx.getString(user.isFollowing() ? R.string.stat_follow : R.string.stat_unfollow);
		holder.followButton.setText(name);			
		
		// A new listener replaces the previous user's on every bind of a recycled row.
		imageView.setOnClickListener(new UserTabActivity.ShowMeListener(ctx, user.getId().toString()));
		
		return convertView;
	}
	
	private static class ViewHolder{
		ImageView avatarView;
		TextView nameView;
		TextView followButton;
		
		public ViewHolder(View parent){
			avatarView = (ImageView) parent.findViewById(R.id.user_list_item_user_icon);
			nameView = (TextView) parent.findViewById(R.id.user_list_item_user_name);
			followButton = (TextView) parent.findViewById(R.id.user_list_item_follow_button);
		}
	}
}
