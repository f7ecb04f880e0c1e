/*
 * Parser that casts the input to a JSON object and returns a new UpdateInfo filled from it.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.UpdateInfo;

public class UpdateInfoParser extends IxlerelAbstractParser<UpdateInfo>{

	@Override
	public UpdateInfo parseFromJsonable(Jsonable json) {
		return new UpdateInfo().fromJSON((SimpleJson)json);
	}
}
