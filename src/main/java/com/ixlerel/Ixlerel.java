/*
 * Wraps a single IxlerelApiV2 and passes every call straight through to it, so one instance shares
 * one HTTP client and whatever credentials were last set on it. The credentials set by
 * authenticate or setCredentials stay on that client and go with later requests made through the
 * same instance. The only call that does work of its own is say, which turns a path string into a
 * File before posting.
 */
package com.ixlerel;

import com.ixlerel.model.Account;
import com.ixlerel.model.Dm;
import com.ixlerel.model.Geo;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;
import com.ixlerel.model.Unread;
import com.ixlerel.model.UpdateInfo;
import com.ixlerel.model.User;

import java.io.File;

import org.apache.http.NameValuePair;

public class Ixlerel {
	/**
	 * Created once in the constructor and never replaced, so the timelines, posts and user calls
	 * all share its client and stored credentials.
	 */
	private IxlerelApiV2 ixlerelApi;
	
	public Ixlerel() {
		this.ixlerelApi = new IxlerelApiV2();
	}

    /**
     * Reads the stored values from Account's static fields. The credentials are set before the
     * verify request so that the request goes out with them.
     */
    public User authenticate() {
    	setCredentials(Account.username, Account.password);
    	return ixlerelApi.authenticate();
    }
    
    public User authenticate(String username, String password) {
    	setCredentials(username, password);
    	return ixlerelApi.authenticate();
    }
    
    /**
     * If either value is null or empty, IxlerelApiV2 clears all stored credentials instead of
     * setting them, so later requests go out without a login.
     */
    public void setCredentials(String username, String password) {
    	ixlerelApi.setCredentials(username, password);
    }
    
    public ModelList<Status> getUserTimeline(String userId, NameValuePair... params) {
    	return this.ixlerelApi.getUserTimeline(userId, params);
    }
    
    public ModelList<Status> getFriendsTimeline(NameValuePair... params) {
    	return this.ixlerelApi.getFriendsTimeline(params);
    }
    
    public ModelList<Status> getMentionsTimeline(String userId, NameValuePair... params) {
    	return this.ixlerelApi.getMentionsTimeline(userId, params);
    }

    public ModelList<Status> getPublicTimeline(NameValuePair... params) {
    	return this.ixlerelApi.getPublicTimeline(params);
    }
    
    public ModelList<Status> getRecommendTimeline(NameValuePair... params) {
    	return this.ixlerelApi.getRecommendTimeline(params);
    }
    
    public ModelList<Status> getStatusesInConversation(Long statusId, NameValuePair... params) {
    	return this.ixlerelApi.getStatusesInConversation(statusId, params);
    }
    
    public ModelList<Dm> getReceivedDms(NameValuePair... params) {
    	return this.ixlerelApi.getReceivedDms(params);
    }
    
    public Status forward(Long statusId, String text) {
    	return this.ixlerelApi.forward(statusId, text);
    }
    
    public Status like(Long statusId) {
    	return this.ixlerelApi.like(statusId);
    }
    
    public Status unlike(Long statusId) {
    	return this.ixlerelApi.unlike(statusId);
    }
    
    public Status deleteStatus(Long statusId) {
    	return this.ixlerelApi.deleteStatus(statusId);
    }
    
    /**
     * fileUri is used as a plain file system path, and null means a status without a picture. The
     * File is built without checking that the file exists, so a bad path only shows up when the
     * request body is sent.
     */
    public Status say(String text, String replyTo, String fileUri, Geo geo) {
    	File picture = null;
    	if(fileUri!=null) {
    		picture = new File(fileUri);
    	}
    	return this.ixlerelApi.newStatus(text, replyTo, picture, geo);
    }
    
    public Status show(Long statusId) {
    	return this.ixlerelApi.showStatus(statusId);
    }
    
    public Dm sendDm(String text, String sendTo) {
    	return this.ixlerelApi.sendDm(text, sendTo);
    }
    
    public User follow(Long userId) {
    	return this.ixlerelApi.follow(userId);
    }
    
    public User unfollow(Long userId) {
    	return this.ixlerelApi.unfollow(userId);
    }
    
    public User showUser(String userId) {
    	return this.ixlerelApi.showUser(userId);
    }
    
    /**
     * page and count are passed through unchanged and sent as query values, for example page 2 and
     * count 20 become page=2 and count=20.
     */
    public ModelList<User> followers(String userId, int page, int count) {
    	return this.ixlerelApi.followers(userId, page, count);
    }
    
    public ModelList<User> followings(String userId, int page, int count) {
    	return this.ixlerelApi.followings(userId, page, count);
    }

    /**
     * Each id becomes a since_... query parameter of the unread request, one each for direct
     * messages, mentions and the friends timeline.
     */
    public Unread unread(String sinceDmId, String sinceMentionId, String sinceFtId) {
    	return this.ixlerelApi.unread(sinceDmId, sinceMentionId, sinceFtId);
    }
    
    public User register(String username, String nickname, String password, String email) {
    	return this.ixlerelApi.register(username, nickname, password, email);
    }
    
    public UpdateInfo getUpdateInfo() {
    	return this.ixlerelApi.getUpdateInfo();
    }
}
