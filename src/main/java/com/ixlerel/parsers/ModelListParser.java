/*
 * Parser for a JSON array response: it overrides toJsonable to build an array wrapper, runs the
 * element parser given at construction on each object in order, and returns the results in a
 * ModelList.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJsonArray;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.IxlerelModel;

/**
 * parsing json to ModeList
 * @param <T> ModeList's type parameter
 */
public class ModelListParser<T extends IxlerelModel> extends IxlerelAbstractParser<ModelList<T>> {
	
	private IxlerelParser<T> parser;
	
	public ModelListParser(IxlerelParser<T> parser) {
		this.parser = parser;
	}

	@Override
	public ModelList<T> parseFromJsonable(Jsonable json) {
		 SimpleJsonArray jsonArray = (SimpleJsonArray)json;
		 ModelList<T> list = new ModelList<T>();
		 // An empty array gives an empty list.
		 for (int i = 0; i< jsonArray.length();i++) {
			 T model = this.parser.parseFromJsonable(jsonArray.getJSONObject(i));
			 list.add(model);	
		 }
		 return list;
	}
	@Override
	protected Jsonable toJsonable(String result) throws Exception {
		return getJsonArray(result);
	}
	
}
