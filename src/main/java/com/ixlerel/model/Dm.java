/*
 * Holds one private message read from json. fromJSON fills each field from its key, builds the
 * sender from the nested sender object through UserFactory, and returns this so parsing can be
 * chained.
 */
package com.ixlerel.model;

import com.ixlerel.android.utils.DateUtils;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.factory.UserFactory;

import java.util.Date;

/**
 * 悄悄话
 */
public class Dm implements ApiModel<SimpleJson>, IxlerelModelWithId {

	private Long id;
	private String text;
	private Date createdAt;
	private User sender;

	public Dm fromJSON(SimpleJson json) {
		this.id = json.getLong("id");
		this.text = json.getString("text");
		this.createdAt = json.getDate("created_at");
		this.sender = UserFactory.get(json.getJsonObject("sender"));
		return this;
	}

	public Long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getSender() {
		return sender;
	}

	/**
	 * Gives minutes or hours ago within a day, and the full date after that, counted from now.
	 */
	public String getRelativeDate() {
		return DateUtils.relaiteDateString(createdAt);
	}
}
