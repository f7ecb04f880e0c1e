/*
 * Unread counters for three categories, read from the JSON keys dm_count, mention_count and
 * ft_count.
 */
package com.ixlerel.model;

import com.ixlerel.android.utils.json.SimpleJson;

public class Unread implements ApiModel<SimpleJson>,IxlerelModel{
	private int dmCount;
	private int mentionCount;
	private int ftCount;
	@Override
	public Unread fromJSON(SimpleJson jsonObj) {
		this.dmCount = jsonObj.getInt("dm_count");
		this.mentionCount = jsonObj.getInt("mention_count");
		this.ftCount = jsonObj.getInt("ft_count");
		return this;
	}
	public int getDmCount() {
		return dmCount;
	}
	public int getMentionCount() {
		return mentionCount;
	}
	public int getFtCount() {
		return ftCount;
	}
	@Override
	public String toString() {
		// The counts print in ft, mention, dm order, so 2, 0 and 5 give "ft: 2\t mt: 0\t dm: 5\t".
		return String.format("ft: %d\t mt: %d\t dm: %d\t ", ftCount,mentionCount,dmCount);
	}
	
}
