package com.ixlerel.android.operation;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.R;
import com.ixlerel.model.Status;

/**
 * Operations on a single status, run by a background task.
 */
public class StatusOperations {

	public static abstract class StatusOperation {
		protected Status status;

		protected StatusOperation(Status status) {
			this.status = status;
		}

		/** Runs in the background; a failure is thrown. */
		public abstract void execute(Ixlerel ixlerel);

		/** Message shown after execute succeeded. */
		public abstract int successStringId();

		/** Runs on the UI thread after execute succeeded. */
		public void onFinish() {
		}
	}

	/**
	 * Told when a status it shows has been deleted.
	 */
	public interface StatusDeletionAware {
		void afterDeletion(Status status);
	}

	/**
	 * Forwards the status without a comment.
	 */
	public static class ForwardStatusOperation extends StatusOperation {
		public ForwardStatusOperation(Status status) {
			super(status);
		}

		public void execute(Ixlerel ixlerel) {
			ixlerel.forward(status.getId(), "");
		}

		public int successStringId() {
			return R.string.forward_success;
		}
	}

	/**
	 * Likes the status, or unlikes it when it is liked, then flips its liked flag.
	 */
	public static class LikeStatusOperation extends StatusOperation {
		public LikeStatusOperation(Status status) {
			super(status);
		}

		public void execute(Ixlerel ixlerel) {
			if (status.isLiked()) {
				ixlerel.unlike(status.getId());
			} else {
				ixlerel.like(status.getId());
			}
			status.setLiked(!status.isLiked());
		}

		public int successStringId() {
			return status.isLiked() ? R.string.like_success : R.string.unlike_success;
		}
	}

	/**
	 * Deletes the status; onFinish tells the aware one.
	 */
	public static class DeleteStatusOperation extends StatusOperation {
		private StatusDeletionAware aware;

		public DeleteStatusOperation(StatusDeletionAware aware, Status status) {
			super(status);
			this.aware = aware;
		}

		public void execute(Ixlerel ixlerel) {
			ixlerel.deleteStatus(status.getId());
		}

		public int successStringId() {
			return R.string.delete_status_success;
		}

		@Override
		public void onFinish() {
			aware.afterDeletion(status);
		}
	}
}
