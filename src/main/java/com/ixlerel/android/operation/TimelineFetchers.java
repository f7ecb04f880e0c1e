/*
 * Gives each kind of status list its own fetcher. A fetcher fixes the tab title string and a
 * FetcherType, and its fetch hands the paging params unchanged to the one Ixlerel call for that
 * list. The mentions and user fetchers also carry the user id they were built with, and the
 * conversation fetcher carries the status id, so one fetcher can be asked for page after page of
 * the same list.
 */
package com.ixlerel.android.operation;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.R;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;

import org.apache.http.NameValuePair;

/**
 * One fetcher per kind of status list, titled by its tab string.
 */
public class TimelineFetchers {

	/**
	 * Lets callers tell which list a fetcher serves through getType; each fetcher class below
	 * passes exactly one of these values.
	 */
	public enum FetcherType {
		FRIENDS_TIMELINE, MENTION_TIMELINE, PUBLIC_TIMELINE, RECOMMEND_TIMELINE, USER_TIMELINE, CONVERSATION
	}

	/**
	 * Holds only the title string id and the type; each subclass supplies fetch.
	 */
	public static abstract class TimelineFetcher {
		private int titleId;
		private FetcherType type;

		protected TimelineFetcher(int titleId, FetcherType type) {
			this.titleId = titleId;
			this.type = type;
		}

		/** Fetches a page of statuses; params are e.g. since_id or max_id. */
		public abstract ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params);

		public int getTitleId() {
			return titleId;
		}

		public FetcherType getType() {
			return type;
		}
	}

	/**
	 * Needs no id: the friends, public and recommend lists pass only the paging params.
	 */
	public static class FriendsTimelineFetcher extends TimelineFetcher {
		public FriendsTimelineFetcher() {
			super(R.string.tab_friends, FetcherType.FRIENDS_TIMELINE);
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getFriendsTimeline(params);
		}
	}

	public static class MentionsTimelineFetcher extends TimelineFetcher {
		/**
		 * Set once at construction, so every page this fetcher asks for is about the same user.
		 */
		private String userId;

		public MentionsTimelineFetcher(String userId) {
			super(R.string.tab_mentions, FetcherType.MENTION_TIMELINE);
			this.userId = userId;
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getMentionsTimeline(userId, params);
		}
	}

	public static class PublicTimelineFetcher extends TimelineFetcher {
		public PublicTimelineFetcher() {
			super(R.string.tab_public, FetcherType.PUBLIC_TIMELINE);
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getPublicTimeline(params);
		}
	}

	public static class RecommendTimelineFetcher extends TimelineFetcher {
		public RecommendTimelineFetcher() {
			super(R.string.tab_recommend, FetcherType.RECOMMEND_TIMELINE);
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getRecommendTimeline(params);
		}
	}

	public static class UserTimelineFetcher extends TimelineFetcher {
		private String userId;

		public UserTimelineFetcher(String userId) {
			super(R.string.tab_user_timeline, FetcherType.USER_TIMELINE);
			this.userId = userId;
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getUserTimeline(userId, params);
		}
	}

	public static class StatusesInConversationFetcher extends TimelineFetcher {
		/**
		 * Fixed at construction, so each page is fetched for this one conversation.
		 */
		private Long statusId;

		public StatusesInConversationFetcher(Long statusId) {
			super(R.string.tab_conversation, FetcherType.CONVERSATION);
			this.statusId = statusId;
		}

		public ModelList<Status> fetch(Ixlerel ixlerel, NameValuePair... params) {
			return ixlerel.getStatusesInConversation(statusId, params);
		}
	}
}
