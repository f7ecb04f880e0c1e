/*
 * Holds a user read from json: names, avatar url, description, follow counts and whether the
 * current user follows them. The following flag is the only field with a setter, so it is the only
 * one that changes after parsing.
 */
package com.ixlerel.model;

import android.text.TextUtils;

import com.ixlerel.android.utils.json.SimpleJson;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements ApiModel<SimpleJson>, Serializable, IxlerelModel {

	private Long id;
	private String screenName;
	private String name;
	private String avatar;
	private String desc;
	private int followingCount;
	private int followerCount;
	/**
	 * 当前用户是否关注了该用户
	 */
	private boolean following;

	/**
	 * Returns this, so a new User can be parsed in a single expression.
	 */
	public User fromJSON(SimpleJson json) {
		this.id = json.getLong("id");
		this.screenName = json.getString("screen_name");
		this.name = json.getString("name");
		this.avatar = json.getString("profile_image_url");
		this.desc = json.getString("description");
		this.followingCount = json.getInt("following_count");
		this.followerCount = json.getInt("follower_count");
		this.following = json.getBoolean("following");
		return this;
	}

	public Long getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name, or the screen name when the name is empty.
	 */
	public String getDisplayName() {
		// TextUtils.isEmpty treats both null and "" as empty.
		return TextUtils.isEmpty(name) ? screenName : name;
	}

	public String getScreenNameAndName() {
		// E.g., screen name amy and name Amy give amy(Amy); the parts are shown even when they
		// match.
		return screenName + "(" + name + ")";
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDesc() {
		return desc;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public boolean isFollowing() {
		return following;
	}

	/**
	 * Changes only this object's flag; nothing is sent to the server.
	 */
	public void setFollowing(boolean following) {
		this.following = following;
	}
}
