/*
 * Screen for writing a status, optionally as a reply and with a picture. A picture comes from the
 * gallery or the camera. onActivityResult shrinks it to a 640x640 thumbnail, shows it, and
 * re-encodes it as JPEG into a temp file whose path becomes the one to upload. SayTask then sends
 * the text, reply id, picture path and optional location through the shared Ixlerel instance on a
 * background thread. Reply target, picture path and initial text survive configuration changes
 * through StateInfo, and location updates are only requested between onResume and onPause.
 */
package com.ixlerel.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.IntentUtils;
import android.media.ThumbnailUtils;
import com.ixlerel.android.utils.io.IOUtils;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.model.Geo;
import com.ixlerel.model.Status;
import com.ixlerel.renjiand.preference.Preferences;

import java.io.File;
import java.io.FileOutputStream;

public class SayActivity extends IxlerelActivity {

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int PICK_PICTURE_CODE = 1;

	private static final int CAPTURE_PICTURE_CODE = 2;

	/**
	 * Carries the three values that would otherwise be lost on a configuration change such as
	 * rotation.
	 */
	private class StateInfo {

		public String stateSelectFileUrl;
		public Status stateReplyTo;
		public String stateInitText;

	}

	/**
	 * Intent extras: REPLY_TO_KEY holds the Status being replied to, and INIT_TEXT holds text to
	 * prefill.
	 */
	public static final String REPLY_TO_KEY = "REPLY_TO";
	public static final String INIT_TEXT = "INIT_TEXT";

	/**
	 * Holds a file path, not a URI. Null means no picture. After a picture is processed it points
	 * at the compressed temp file.
	 */
	private String selectedFileUri = null;
	private Status replyTo;
	private String initText;
	private EditText textView;
	private ImageView thumbnailView;

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are registered only while the screen is in the foreground, matching
		// onResume.
		if(Preferences.USING_LOCATION) IxlerelD.get(this).removeLocationUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(Preferences.USING_LOCATION) IxlerelD.get(this).requestLocationUpdates(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.say);

		// A retained instance takes priority, so intent extras are read only on the first creation
		// and never overwrite restored state.
		if (getLastNonConfigurationInstance() != null) {
			StateInfo state = (StateInfo) getLastNonConfigurationInstance();
			replyTo = state.stateReplyTo;
			selectedFileUri = state.stateSelectFileUrl;
			initText = state.stateInitText;
		} else {
			Object replyToStatus = getIntent().getSerializableExtra(REPLY_TO_KEY);
			if(replyToStatus != null) replyTo = (Status) replyToStatus;
			initText = getIntent().getStringExtra(INIT_TEXT);
		}

		this.ensureUI();

	}

	private void ensureUI() {
		thumbnailView = (ImageView) findViewById(R.id.say_thumbnail);
		textView = (EditText) findViewById(R.id.say_text);
		this.setProgressDialogMsg(getString(R.string.on_sending_msg));
		
		// Only a non-empty initial text is written into the editor.
		if(!TextUtils.isEmpty(initText)) textView.setText(initText);
	}

	public void say(View view) {
		// Empty text shows a toast and no send task is started.
		if (TextUtils.isEmpty(textView.getText().toString())) {
			Toast.makeText(this, R.string.say_say_text_empty, Constants.TOAST_DELAY).show();
		} else {
			runningTask = new SayTask().execute(); 
		}
	}

	public void pickPicture(View view) {
		Intent selectPicIntent = IntentUtils.newSelectPictureIntent();
		startActivityForResult(selectPicIntent, PICK_PICTURE_CODE);
	}

	public void capturePicture(View view) {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to image.tmp, so each capture overwrites the previous
		// one.
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile()));
		startActivityForResult(captureIntent, CAPTURE_PICTURE_CODE);
	}
	

	private File getTempImageFile() {
		return new File(IxlerelD.get(this).getExternalStorageDir(), "image.tmp");
	}
	
	private File getTempCompressImageFile() {
		return new File(IxlerelD.get(this).getExternalStorageDir(), "image.compress.tmp");
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case PICK_PICTURE_CODE:
				if (data != null) {
					Uri selectedImage = data.getData();
					Cursor cursor = managedQuery(selectedImage, null, null, null, null);
					if (cursor.moveToFirst()) {
						// Column 1 of the returned row is read as the file path. If that path is
						// missing or not a regular file, the selection is cleared and no thumbnail
						// is shown.
						selectedFileUri = cursor.getString(1); // file path
						File tmpFile = new File(selectedFileUri);
						if (!tmpFile.exists() || !tmpFile.isFile()) {
							selectedFileUri = null;
							break;
						}
						bitmap = BitmapFactory.decodeFile(selectedFileUri);
					}
				}
				break;
			case CAPTURE_PICTURE_CODE:
				// For a capture, the image is read back from the same temp file given to the
				// camera.
				selectedFileUri = getTempImageFile().getAbsolutePath();
				bitmap = BitmapFactory.decodeFile(selectedFileUri);
			}
			if (selectedFileUri != null) {
				// extractThumbnail center-crops and scales to 640x640. That thumbnail, not the
				// original, is what gets compressed and uploaded.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 640, 640);
				thumbnailView.setImageBitmap(bitmap);
				thumbnailView.setVisibility(View.VISIBLE);
				this.compressBitmapToFile(bitmap);
				
				TextView pictureSize = (TextView) this.findViewById(R.id.say_pic_size);
				// This runs after compression, so it shows the compressed file's size with integer
				// division: 300000 bytes gives 300000/1024 = 292, shown as "292Kb".
				pictureSize.setText(new StringBuilder().append(new File(
						selectedFileUri).length() / 1024).append("Kb").toString());
				pictureSize.setVisibility(View.VISIBLE);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Compress bitmap and save it to external file
	 * @param bitmap
	 */
	private void compressBitmapToFile(Bitmap bitmap) {
		FileOutputStream bos = null;
		try {
			// The same image.compress.tmp is reused and overwritten on every pick.
			File file = getTempCompressImageFile();
			if(!file.exists()) {
				file.createNewFile();
			}
			bos = new FileOutputStream(file);
			// The quality value from preferences goes straight into Bitmap.compress, which takes 0
			// to 100.
			int quality = Preferences.getUploadPictureQuality(PreferenceManager
					.getDefaultSharedPreferences(this));
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
			// The path only switches to the compressed file on success. If an exception occurs, it
			// is printed and selectedFileUri keeps the earlier picture path.
			selectedFileUri = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeStream(bos);
		}
	}

	public static void showAsReply(Activity ctrl, Status status) {
		Intent intent = new Intent(ctrl, SayActivity.class);
		intent.putExtra(SayActivity.REPLY_TO_KEY, status);
		ctrl.startActivity(intent);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		StateInfo state = new StateInfo();
		state.stateSelectFileUrl = selectedFileUri;
		state.stateReplyTo = replyTo;
		state.stateInitText = initText;
		return state;
	}

	/**
	 * The constructor turns on the progress dialog whose message was set in ensureUI.
	 */
	private class SayTask extends IxlerelBetterAsyncTask<Void, Void, Void> {
		public SayTask() {
			super(SayActivity.this);
			useProgressDialog();
		}

		@Override
		protected void after(Void result) {
			Toast.makeText(getContext(), R.string.say_say_success,
					Constants.TOAST_DELAY).show();
			// Once the send completes, a success toast is shown and the screen closes.
			SayActivity.this.finish();
		}

		@Override
		protected Void doCheckedInBackground(Void... params) throws Exception {
			IxlerelD ixlerelD = (IxlerelD) SayActivity.this.getApplication();
			Ixlerel ixlerel = ixlerelD.getIxlerel();
			// The reply id is sent as a string, or null when not replying. A Geo is built from the
			// listener's last known location only when USING_LOCATION is set, and null is sent
			// otherwise.
			ixlerel.say(textView.getText().toString(), replyTo == null ? null
					: String.valueOf(replyTo.getId()), selectedFileUri,
					Preferences.USING_LOCATION ? Geo.fromLocation(ixlerelD.getLastKnowLocation()) : null);
			return null;
		}
	}

}
