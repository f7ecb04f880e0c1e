/*
 * Contract for the HTTP layer, which builds GET or POST requests from a URL and name-value
 * parameters, then runs a request and passes the response to a parser that produces the model.
 */
package com.ixlerel.http;

import com.ixlerel.model.IxlerelModel;
import com.ixlerel.parsers.IxlerelParser;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {
	public <T extends IxlerelModel> T executeHttpRequest(HttpRequestBase request,IxlerelParser<T> parser);
	public HttpPost createHttpPost(String uri,NameValuePair...parameters);
	public  HttpGet createHttpGet(String url, NameValuePair... nameValuePairs);
	public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs);
}
