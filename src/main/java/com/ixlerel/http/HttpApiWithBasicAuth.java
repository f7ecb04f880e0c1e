/*
 * Turns API calls into Apache HttpClient requests and their answers into models or exceptions.
 * Callers build a GET with the params as a query string, or a POST with them as a UTF-8 form body.
 * They then pass the request to executeHttpRequest with the parser for the model they expect, and
 * get back the parsed model or an unchecked exception.
 */
package com.ixlerel.http;

import com.ixlerel.exceptions.IxlerelCredentialException;
import com.ixlerel.exceptions.IxlerelException;
import com.ixlerel.exceptions.IxlerelIOException;
import com.ixlerel.exceptions.IxlerelParserException;
import com.ixlerel.exceptions.IxlerelServerDownException;
import com.ixlerel.model.IxlerelModel;
import com.ixlerel.parsers.ApiErrorParser;
import com.ixlerel.parsers.IxlerelParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs requests with the client, which answers the server's basic auth challenge with the
 * credentials set on it.
 */
public class HttpApiWithBasicAuth implements HttpApi {

	private DefaultHttpClient httpClient;

	public HttpApiWithBasicAuth(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * 200 is parsed by the parser; 401 means wrong credentials, 5xx a server that is down, and
	 * any other status an error body whose message becomes the exception's.
	 */
	public <T extends IxlerelModel> T executeHttpRequest(HttpRequestBase request, IxlerelParser<T> parser) {
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			try {
				int code = response.getStatusLine().getStatusCode();
				if (code == 200)
					return parser.parseFromStream(entity.getContent());
				if (code == 401)
					throw new IxlerelCredentialException();
				if (code >= 500)
					throw new IxlerelServerDownException();
				try {
					throw new IxlerelException(new ApiErrorParser().parseFromStream(entity.getContent()).getMessage());
				} catch (IxlerelParserException e) {
					// A body that cannot be parsed as an API error leaves only the status code in
					// the exception.
					throw new IxlerelException(null, code);
				}
			} finally {
				// releases the connection to the pool
				EntityUtils.consume(entity);
			}
		} catch (IOException e) {
			// IOExceptions from executing the request or from consuming the entity are wrapped, so
			// the method declares no checked exception.
			throw new IxlerelIOException(e);
		}
	}

	public HttpPost createHttpPost(String uri, NameValuePair... parameters) {
		HttpPost post = new HttpPost(uri);
		// Every pair goes into a UTF-8 url-encoded form body; with no pairs the body is empty.
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(parameters), Consts.UTF_8));
		return post;
	}

	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		return createHttpGet(url, Arrays.asList(nameValuePairs));
	}

	public HttpGet createHttpGet(String url, List<NameValuePair> nameValuePairs) {
		// With no pairs the url is used as it is; otherwise, e.g., since_id=5 and count=20 give
		// url?since_id=5&count=20, with the values UTF-8 encoded.
		return new HttpGet(nameValuePairs.isEmpty() ? url : url + "?" + URLEncodedUtils.format(nameValuePairs, Consts.UTF_8));
	}
}
