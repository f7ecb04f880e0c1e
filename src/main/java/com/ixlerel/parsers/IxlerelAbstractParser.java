/*
 * Base parser that reads the whole response into a UTF-8 string, wraps it through the overridable
 * toJsonable (a JSON object by default, overridden by list parsers to give an array) and passes
 * the result to the subclass's parseFromJsonable. Any failure is logged with the raw text and
 * rethrown as IxlerelParserException.
 */
package com.ixlerel.parsers;

import com.ixlerel.android.debug.DebugSimpleJson;
import com.ixlerel.android.debug.DebugSimpleJsonArray;
import com.ixlerel.android.utils.io.IOUtils;
import com.ixlerel.android.utils.json.Jsonable;
import com.ixlerel.android.utils.json.SimpleJson;
import com.ixlerel.android.utils.json.SimpleJsonArray;
import com.ixlerel.exceptions.IxlerelParserException;
import com.ixlerel.model.IxlerelModel;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class IxlerelAbstractParser<E extends IxlerelModel> implements IxlerelParser<E>{
	
	/**
	 * When true, the wrappers are debug variants that also keep the raw JSON text.
	 */
	protected boolean useDebug = false;
	public E parseFromStream(InputStream stream){
		
		// Starts empty so the catch can still log something when reading the stream itself fails.
		String result = "";
		try {
			result = getStringContent(stream);
			return parseFromJsonable(toJsonable(result));
		} catch (Exception e) {
			IOUtils.appendLogFile(result);
			throw new IxlerelParserException(e);
		}
		
	}
	
	protected Jsonable toJsonable(InputStream stream) throws Exception{
		return getJson(stream);
	}
	protected Jsonable toJsonable(String stream) throws Exception{
		return getJson(stream);
	}
	
	/**
	 * Bytes are gathered in 1024-byte chunks and decoded only once at the end, so a multi-byte
	 * UTF-8 character split across two reads stays whole. The stream is read to its end but not
	 * closed here.
	 */
	protected String getStringContent(InputStream stream)
			throws IllegalStateException, IOException {
		final byte[] data = new byte[1024];
		final ByteArrayBuffer buf = new ByteArrayBuffer(1024);
		while (true) {
			int n = stream.read(data);
			if (n ==-1) {
				break;
			}
			buf.append(data, 0, n);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}
	protected SimpleJson getJson(InputStream stream) throws IllegalStateException,
			IOException, JSONException {
		return getJson(getStringContent(stream));
	}
	protected SimpleJsonArray getJsonArray(InputStream stream) throws IllegalStateException,
			IOException, JSONException {
		return getJsonArray(getStringContent(stream));
	}
	
	protected SimpleJson getJson(String jsonString) throws IllegalStateException, IOException, JSONException {
		return !useDebug? new SimpleJson(new JSONObject(jsonString)) : 
			new DebugSimpleJson(new JSONObject(jsonString),jsonString);
	}
	protected SimpleJsonArray getJsonArray(String jsonString) throws IllegalStateException, IOException, JSONException {
		return !useDebug?new SimpleJsonArray(new JSONArray(jsonString)) :
			new DebugSimpleJsonArray(new JSONArray(jsonString),jsonString);
	}
}
