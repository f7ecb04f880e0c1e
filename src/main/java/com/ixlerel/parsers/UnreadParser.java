/*
 * Parser that fills a new Unread from a JSON object of counters.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.Unread;

public class UnreadParser extends IxlerelAbstractParser<Unread>{
	@Override
	public Unread parseFromJsonable(Jsonable json) {
		return new Unread().fromJSON((SimpleJson)json);
	}
}
