/*
 * Status post filled by fromJSON, which sets the scalar fields, shares the sender through the
 * UserFactory cache and recursively parses an optional forwarded status and geo point. The
 * has-methods answer attachment questions from the attachment's type string.
 */
package com.ixlerel.model;

import android.text.TextUtils;

import com.ixlerel.android.utils.DateUtils;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.factory.UserFactory;

import java.io.Serializable;
import java.util.Date;

/**
 * 动态
 *
 */
public class Status implements ApiModel<SimpleJson>,Serializable,IxlerelModelWithId{
	
	private static final long serialVersionUID = 3409005658963353067L;
	
	private Long id;
	private String text;
	private Date createdAt;
	private User sender;
	private Attachement attachemnt;
	private Status forwardedStatus;
	/**
	 * 动态地理位置
	 */
	private Geo geo;
	/**
	 *动态来源 
	 */
	private String source;
	
	private int conversationCount;
	private boolean liked;
	public Attachement getAttachemnt() {
		return attachemnt;
	}

	public void setAttachemnt(Attachement attachemnt) {
		this.attachemnt = attachemnt;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}
	
	public String getRelativeDate(){
		return DateUtils.relaiteDateString(createdAt);
	}
	/**
	 * hasAttachment is checked first, so a missing attachment returns false instead of
	 * dereferencing null, and the type must equal PICTURE exactly.
	 */
	public boolean hasPictureAttachment(){
		return hasAttachment() && this.attachemnt.getType().equals("PICTURE");
	}

	public boolean hasAttachment() {
		return attachemnt != null;
	}

	public boolean hasLinkAttachment(){
		return hasAttachment() && this.attachemnt.getType().equals("LINK");
	}

	/**
	 * Only one level is checked, so a picture on a status forwarded inside the forwarded status is
	 * not counted.
	 */
	public boolean hasPicture() {
		return hasPictureAttachment() || 
				(this.forwardedStatus != null && this.forwardedStatus.hasPictureAttachment());
	}

	public boolean hasGeo() {
		return this.geo != null;
	}

	public Status fromJSON(SimpleJson json) {
		this.id = json.getLong("id");
		this.text = json.getString("text");
		this.createdAt = json.getDate("created_at");
		// The sender comes from UserFactory, so statuses by the same user id share one User
		// object, and parsing this status refreshes it for every holder.
		this.sender = UserFactory.get(json.getJsonObject("user"));
		this.attachemnt = Attachments.fromJson(json.getJsonObject("attachment"));
		this.conversationCount = json.getInt("conversation_count");
		// The forwarded status is parsed by this same method, so nested forwards in the JSON
		// recurse to any depth.
		SimpleJson forwardJson = json.getJsonObject("forwarded_status");
		if (forwardJson != null) {
			this.forwardedStatus = new Status().fromJSON(forwardJson);
		}
		// This must run after the forwarded status is set, so that a forward with null or empty
		// text gets a fixed label and never shows blank.
		if (this.forwardedStatus != null &&
				TextUtils.isEmpty(text)) {
			this.text = "转发";
		}
		// Geo stays null when the key is absent, and hasGeo reports that.
		SimpleJson geoJson = json.getJsonObject("geo");
		if (geoJson != null) {
			this.geo = Geo.fromJSON(geoJson);
		} 
		this.source = json.getString("source");
		this.liked = json.getBoolean("liked");
		return this;
	}


	public Geo getGeo() {
		return geo;
	}

	public Status getForwardedStatus() {
		return forwardedStatus;
	}

	public int getConversationCount() {
		return conversationCount;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @return the liked
	 */
	public boolean isLiked() {
		return liked;
	}
	/**
	 * @param liked the liked to set
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	
}
