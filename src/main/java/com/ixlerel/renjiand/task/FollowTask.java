/*
 * Toggles whether the account follows a given user, making the remote call in the background and
 * then relabelling the supplied button. The user object is shared state: the background step flips
 * its following flag and the after step reads it, so the label names the action now available.
 */
package com.ixlerel.renjiand.task;

import android.widget.Button;
import android.widget.Toast;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.Constants;
import com.ixlerel.android.R;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.model.User;

public class FollowTask extends IxlerelBetterAsyncTask<Void, Void, Void> {
    private User user;
    private Button followButton;

    public FollowTask(IxlerelActivity context, User user, Button followButton) {
        super(context);
        this.user = user;
        this.followButton = followButton;
    }

    @Override
    protected void after(Void result) {
        // The flag was already flipped, so a user just followed gets the unfollow label.
        String followBtnText = this.getContext().getString(this.user.isFollowing() ? R.string.button_unfollow : R.string.button_follow);
        this.followButton.setText(followBtnText);
        Toast.makeText(getContext(), "操作成功", Constants.TOAST_DELAY).show();
    }

    @Override
    protected Void doCheckedInBackground(Void... params) throws Exception {
        Ixlerel ixlerel = ((IxlerelD)this.getContext().getApplication()).getIxlerel();
        if(this.user.isFollowing()) {
            ixlerel.unfollow(this.user.getId());
            // The flag changes only after the remote call returns; if that call throws, it stays
            // as it was.
            this.user.setFollowing(false);
        } else {
            ixlerel.follow(this.user.getId());
            this.user.setFollowing(true);
        }
        return null;
    }

}
