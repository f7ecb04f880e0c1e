/*
 * Parser that casts the input to a JSON object and returns a new Status filled from it.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.Status;

public class StatusParser extends IxlerelAbstractParser<Status> {

	@Override
	public Status parseFromJsonable(Jsonable jsonable) {
		SimpleJson json = (SimpleJson) jsonable;
		return new Status().fromJSON(json);
	}
	
}
