/*
 * Profile screen for one user, named by the userId intent extra. FetchUserTask loads the user off
 * the main thread, and initContent fills the views and only then reveals the content layout. The
 * loaded User is kept for the follow, mention and direct-message actions. FollowTask flips the
 * follow state on the server, updates that same User object and relabels the button from it.
 */
package com.ixlerel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixlerel.Ixlerel;
import com.ixlerel.android.Constants;
import com.ixlerel.android.R;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.SayActivity;
import com.ixlerel.android.SendDmActivity;
import com.ixlerel.android.UserListActivity;
import com.ixlerel.android.utils.Strings;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.model.User;

public class UserActivity extends IxlerelActivity {
	private Button followButton;
	private Ixlerel ixlerel;
	private User user;

	private String userId;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The application object is cast to IxlerelD to reach the shared client.
		this.ixlerel = ((IxlerelD) getApplication()).getIxlerel();
		
		// Must come before setContentView, since the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.user_view);
		
		userId = getIntent().getStringExtra("userId");
		
		new FetchUserTask(this).execute();
	}
	
	protected void initContent(User user) {
		this.user = user;
		// avatar
		ImageView userIcon = (ImageView) findViewById(R.id.user_view_user_icon);
		userIcon.setImageResource(R.drawable.default_icon);
		// The default icon shows until the loader replaces it with the user's avatar.
		ImageLoader.start(user.getAvatar(), userIcon);
		
		((TextView) findViewById(R.id.user_view_name)).setText(user.getDisplayName());
		((TextView) findViewById(R.id.user_view_screen_name)).setText("@" + user.getScreenName());
		
		// desc
		String userDesc = user.getDesc();
		// When the description is empty, the description view keeps its visibility from the
		// layout.
		if (Strings.isNotEmpty(userDesc)) {
			TextView descTextView = (TextView) findViewById(R.id.user_view_desc);
			descTextView.setVisibility(View.VISIBLE);
			descTextView.setText(userDesc);
		}
		
		((TextView) findViewById(R.id.user_view_following_count)).setText(String.format("关注%d人", user.getFollowingCount()));
		((TextView) findViewById(R.id.user_view_follower_count)).setText(String.format("被%d人关注", user.getFollowerCount()));
		
		// The button offers the opposite of the current state: unfollow when already following,
		// follow otherwise.
		String followBtnText = getString(user.isFollowing() ? R.string.button_unfollow
				: R.string.button_follow);
		this.followButton = (Button) findViewById(R.id.user_view_follow_btn);
		followButton.setText(followBtnText);
		
		Button atButotn = (Button) findViewById(R.id.user_view_at_button);
		atButotn.setText("@" + user.getScreenName());
		
		// Shown last, once every field is filled.
		findViewById(R.id.uv_layout).setVisibility(View.VISIBLE);
	}
	
	public void follow(View button) {
		new FollowTask(this, user, followButton).execute();
	}
	
	public void mention(View buton) {
		Intent mentionIntent = new Intent(this, SayActivity.class);
		// Fills the compose text with the screen name and a trailing space, e.g. "@abc ".
		mentionIntent.putExtra(SayActivity.INIT_TEXT, String.format("@%s ", user.getScreenName()));
		startActivity(mentionIntent);
	}
	
	public void dm(View button) {
		Intent replyIntent = new Intent(this, SendDmActivity.class);
		// Passes the whole User object, not just its id.
		replyIntent.putExtra(SendDmActivity.SEND_TO_KEY, this.user);
		startActivity(replyIntent);
	}
	
	public void followersOrFollowings(View button) {
		Intent intent = new Intent(this, UserListActivity.class);
		intent.putExtra(UserListActivity.USER_ID_KEY, this.userId);
		// The clicked button's tag chooses the list direction, so one handler serves both the
		// followers and the followings buttons.
		intent.putExtra(UserListActivity.DIRECTION_KEY, (String)button.getTag());
		startActivity(intent);
	}

	private class FetchUserTask extends IxlerelBetterAsyncTask<Void, Void, User> {
		public FetchUserTask(IxlerelActivity context) {
			super(context);
		}

		@Override
		protected void after(User result) {
			initContent(result);
		}

		@Override
		protected User doCheckedInBackground(Void... args) throws Exception {
			// Runs off the main thread; after then fills the screen with the returned user.
			return UserActivity.this.ixlerel.showUser(UserActivity.this.userId);
		}
	}
	
	private class FollowTask extends IxlerelBetterAsyncTask<Void, Void, Void> {
		private User user;
		private Button followButton;
		
		public FollowTask(IxlerelActivity context, User user, Button followButton) {
			super(context);
			this.user = user;
			this.followButton = followButton;
		}
		
		@Override
		protected void after(Void result) {
			// Reads the flag that doCheckedInBackground just changed, so the label shows the new
			// state.
			String followBtnText = getContext().getString(user.isFollowing() ? R.string.button_unfollow
					: R.string.button_follow);
			followButton.setText(followBtnText);
			Toast.makeText(getContext(), "操作成功", Constants.TOAST_DELAY).show();
		}

		@Override
		protected Void doCheckedInBackground(Void... args) throws Exception {
			Ixlerel ixlerel = ((IxlerelD) getApplication()).getIxlerel();
			// The current flag decides which call is made, and it is flipped only after the call
			// returns, so a failing call leaves it unchanged.
			if (user.isFollowing()) {
				ixlerel.unfollow(user.getId());
				user.setFollowing(false);
			} else {
				ixlerel.follow(user.getId());
				user.setFollowing(true);
			}
			return null;
		}
	}
}
