/*
 * Parser that turns an error response object into an ApiError built from its message field.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.model.ApiError;

public class ApiErrorParser extends IxlerelAbstractParser<ApiError>{

	@Override
	public ApiError parseFromJsonable(Jsonable json) {
		return new ApiError(((SimpleJson)json).getString("message"));
	}

}
