/*
 * Shows one Status in full and offers actions on it. show puts the Status and a
 * conversation-button flag into the intent. onCreate reads them, and initContent fills the sender,
 * text, source, attachments, any forwarded status, the map and the like label from that object.
 * Button handlers forward, delete, reply to or like the status from getCurrentStatus, mostly
 * through StatusOperationTask, and the like handler rewrites its label once its task finishes.
 */
package com.ixlerel.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.ixlerel.android.activity.ConversationActivity;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.android.contract.ShowActivityListener;
import com.ixlerel.android.operation.StatusOperations;
import com.ixlerel.android.utils.StaticMapUrlBuilder;
import com.ixlerel.android.utils.StatusActivityUtils;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.android.utils.widget.TextViewUtils;
import com.ixlerel.android.utils.widget.WebImageViewUtils;
import com.ixlerel.model.Geo;
import com.ixlerel.model.Status;
import com.ixlerel.renjiand.task.StatusOperationTask;

public class StatusDetailActivity extends IxlerelActivity implements StatusOperations.StatusDeletionAware {

    /**
     * Intent extra holding the Serializable Status to display; onCreate uses it without a null
     * check, so every launch must supply it, as show does.
     */
    public static final String STATUS_KEY = "status_key";
    private static final String WITH_CONVERSATION_BUTTON = "withConversationButton";
    private Status status;
    private Long statusId;
    private Button likeButton;
    /**
     * Read from the intent with true as the default, so the conversation button is shown unless a
     * caller passes false.
     */
    private boolean withConversationButton = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    	// Window features must be requested before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.status_detail_view);

        status = (Status) getIntent().getSerializableExtra(STATUS_KEY);
        withConversationButton = getIntent().getBooleanExtra(WITH_CONVERSATION_BUTTON, true);
        likeButton = (Button) findViewById(R.id.sd_like_button);

        setProgressDialogMsg(getString(R.string.dlg_status_operation_msg));

        initContent(status);
    }

    private void initContent(final Status status) {
        ImageView avatar = (ImageView) findViewById(R.id.status_detail_user_icon);
        // The bundled default icon stays visible until ImageLoader replaces it with the downloaded
        // avatar.
        avatar.setImageResource(R.drawable.default_icon);
        WebImageView map = (WebImageView) findViewById(R.id.sd_view_map);

        ImageLoader.start(status.getSender().getAvatar(), avatar);
        // Tapping the avatar opens the sender's profile, keyed by the sender id as a string.
        avatar.setOnClickListener(new UserTabActivity.ShowMeListener(this, String.valueOf(status.getSender().getId())));
        findTextView(R.id.sd_screen_name).setText(status.getSender().getScreenName());
        findTextView(R.id.sd_user_name).setText(status.getSender().getName());
        findTextView(R.id.sd_date).setText(status.getRelativeDate());

        TextView view = findTextView(R.id.sd_source);
        // The source arrives as HTML; with LinkMovementMethod set below, links inside it become
        // tappable.
        view.setText(Html.fromHtml("通过 " + status.getSource()));
        view.setMovementMethod(LinkMovementMethod.getInstance());

        TextView statusTextView = findTextView(R.id.sd_text_view);
        statusTextView.setText(status.getText());
        TextViewUtils.mentionAndLink(statusTextView);

        View av = findViewById(R.id.status_detail_av);
        StatusActivityUtils.showAttachment(status, av, this);

        Status forward = status.getForwardedStatus();
        if(forward != null) {
            View layout = findViewById(R.id.forwarded_status);
            layout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) layout.findViewById(R.id.other_status_text);
            // Concatenating the Spanned from Html.fromHtml turns it into a plain String, so tags
            // in the forwarded text are stripped and no link spans remain.
            tv.setText(forward.getSender().getDisplayName() + ": " + Html.fromHtml(forward.getText()));
            av = layout.findViewById(R.id.other_status_detail_av);
            StatusActivityUtils.showAttachment(forward, av, this);
        }
        // Without a location the map view is hidden. With one, a static map image is loaded and a
        // tap opens an external map.
        if (status.hasGeo()) {
            WebImageViewUtils.loadImage(map, new StaticMapUrlBuilder(status.getGeo().toString()).toString());
            map.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showMapActivity(status.getGeo());
                }
            });
        } else
            map.setVisibility(View.GONE);
        
        if(withConversationButton) {
        	Button detailButton = (Button) findViewById(R.id.status_detail_conversation);
            // The label adds one to the conversation count; for example, a count of 3 shows as
            // "(4)" after the localized text.
            detailButton.setText(new StringBuilder(getString(R.string.show_conversation)).append("(").append(status.getConversationCount() + 1).append(")").toString());
            detailButton.setVisibility(View.VISIBLE);
        }
        
        likeButton.setText(status.isLiked() ? R.string.menu_unlike : R.string.menu_like);
        
        // The whole detail layout becomes visible only after every field has been filled.
        findViewById(R.id.sdv_layout).setVisibility(View.VISIBLE);
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the status for statusId from the service off the UI thread and redraws the screen with
     * the result through initContent.
     */
    private class FetchStatusTask extends IxlerelBetterAsyncTask<Void, Void, com.ixlerel.model.Status> {

        public FetchStatusTask(IxlerelActivity activity) {
            super(activity);
        }

        @Override
        protected void after(com.ixlerel.model.Status result) {
            initContent(result);
        }

        @Override
        protected com.ixlerel.model.Status doCheckedInBackground(Void... params) throws Exception {
            return ((IxlerelD) StatusDetailActivity.this.getApplication()).getIxlerel().show(statusId);
        }
    }

    private TextView findTextView(int id) {
        return (TextView) findViewById(id);
    }

    public void showConversation(View view) {
    	Intent i = new Intent(this, ConversationActivity.class);
        i.putExtra(Constants.TAB_TAG_EXTRA_KEY, Constants.STATUSES_IN_CONVERSATION_TAG);
        i.putExtra(Constants.STATUA_ID_KEY, status.getId());
        // NEED_HEADER set to false is the flag SinceMaxLoadableActivity reads to leave out its
        // tap-to-refresh header.
        i.putExtra(SinceMaxLoadableActivity.NEED_HEADER, false);
        startActivity(i);
    }
    /**
     * Entry point that packs the status and the flag into the extras onCreate reads.
     */
    public static void show(Context ctx, Status status, boolean withConversationButton) {
        Intent intent = new Intent(ctx, StatusDetailActivity.class);
        intent.putExtra(STATUS_KEY, status);
        intent.putExtra(WITH_CONVERSATION_BUTTON, withConversationButton);
        ctx.startActivity(intent);
    }

    /**
     * Click listener that opens this detail screen for a fixed status, always with the
     * conversation button.
     */
    public static class ShowMeListener extends ShowActivityListener {

        private Status status;

        public ShowMeListener(Context ctx, Status status) {
            super(ctx);
            this.status = status;
        }

        public void onClick(View v) {
            StatusDetailActivity.show(ctx, status, true);
        }

    }

    public void showMapActivity(Geo geo) {
        // Builds a geo URI from the coordinates and leaves the choice of map app to the system;
        // for example, latitude 31.2 and longitude 121.5 give "geo:31.2,121.5".
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", geo.latitude, geo.longitude)));
        startActivity(i);
    }

	public void fastForwardStatus(View v) {
		// Forwards at once through a StatusOperationTask, while forwardStatus opens
		// ForwardActivity instead.
		new StatusOperationTask(this, new StatusOperations.ForwardStatusOperation(getCurrentStatus())).execute();
	}

	public void forwardStatus(View v) {
		ForwardActivity.show(this, getCurrentStatus());
	}

	public void deleteStatus(View v) {
		// This activity is passed as the StatusDeletionAware callback; its afterDeletion does
		// nothing here.
		new StatusOperationTask(this, new StatusOperations.DeleteStatusOperation(this, getCurrentStatus())).execute();
	}

	public void replyStatus(View v) {
		SayActivity.showAsReply(this, getCurrentStatus());
	}

	/**
	 * The task subclass calls super.after first, then recomputes the label from the activity's
	 * status field.
	 */
	public void likeStatus(View v) {
		new StatusOperationTask(this, new StatusOperations.LikeStatusOperation(getCurrentStatus())){

			@Override
			protected void after(Void result) {
				super.after(result);
				likeButton.setText(StatusDetailActivity.this.status.isLiked() ? R.string.menu_unlike : R.string.menu_like);
			}

		}.execute();
	}
	
	/**
	 * Every action handler reads the status through this method rather than the field, so a
	 * subclass can supply a different status.
	 */
	protected Status getCurrentStatus() {
		return status;
	}

	@Override
	public void afterDeletion(Status status) {
	}
}
