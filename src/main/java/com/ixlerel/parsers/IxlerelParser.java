package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.model.IxlerelModel;

import java.io.InputStream;

/**
 * Parse resource to any type of IxlerelModel
 * @param <T> IxlerelModel's implemented class
 */
public interface IxlerelParser<T extends IxlerelModel> {
	 public T parseFromStream(InputStream stream);
	 public T parseFromJsonable(Jsonable json);
}
