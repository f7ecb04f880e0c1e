/*
 * Parser that casts the input to a JSON object and returns a new Dm filled by its fromJSON.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.Dm;

public class DmParser extends IxlerelAbstractParser<Dm>{

	@Override
	public Dm parseFromJsonable(Jsonable jsonable) {
		SimpleJson json = (SimpleJson) jsonable;
		return new Dm().fromJSON(json);
	}
}
