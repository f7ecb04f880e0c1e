/*
 * Contract for models that fill themselves from a JSON wrapper of type T.
 */
package com.ixlerel.model;

import com.ixlerel.android.utils.json.Jsonable;

public interface ApiModel<T extends Jsonable> {
	public ApiModel<T> fromJSON(T jsonObj);
}
