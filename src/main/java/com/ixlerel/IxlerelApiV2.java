/*
 * Builds HTTP requests for the service's REST API under a base URL of host, port and "/v2", runs
 * them through one HttpApi over a shared DefaultHttpClient, and turns each response into a model
 * object with a parser. Host and port come from system properties read once when the class loads,
 * with defaults. setCredentials stores login data in the client's credentials provider for that
 * host and port, so it has to be called before any request that needs a login. Timeline and direct
 * message reads add their own count parameter, while the update check uses an absolute URL outside
 * the base.
 */
package com.ixlerel;

import android.text.TextUtils;

import com.ixlerel.android.Constants;
import com.ixlerel.android.utils.Collections2;
import com.ixlerel.exceptions.IxlerelIOException;
import com.ixlerel.http.HttpApi;
import com.ixlerel.http.HttpApiWithBasicAuth;
import com.ixlerel.model.Dm;
import com.ixlerel.model.Geo;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;
import com.ixlerel.model.Unread;
import com.ixlerel.model.UpdateInfo;
import com.ixlerel.model.User;
import com.ixlerel.parsers.DmParser;
import com.ixlerel.parsers.ModelListParser;
import com.ixlerel.parsers.StatusParser;
import com.ixlerel.parsers.UnreadParser;
import com.ixlerel.parsers.UpdateInfoParser;
import com.ixlerel.parsers.UserParser;
import com.ixlerel.renjiand.preference.Preferences;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IxlerelApiV2 {

    /**
     * Absolute URL, used as it stands and never joined to apiBaseUrl. A system property can
     * override it.
     */
    private static final String URL_CHECK_FOR_UPDATE = System.getProperty("ixlerel.update.url", "http://rest.service.example/client/check.json");
    /**
     * The %d patterns are formatted with a Long id and the %s patterns with a user id string.
     * fullUrl then appends the result to the base URL.
     */
    private static final String URL_SHOW_STATUS = "/statuses/show/%d.json";
    private static final String URL_DELETE_STATUS = "/statuses/destroy/%d.json";
    private static final String URL_USER_TIMELINE = "/statuses/user_timeline/%s.json";
    private static final String URL_FRIENDS_TIMELINE = "/statuses/friends_timeline.json";
    private static final String URL_MENTIONS_TIMELINE = "/statuses/mentions/%s.json";
    private static final String URL_PUBLIC_TIMELINE = "/statuses/public_timeline.json";
    private static final String URL_RECOMMEND_TIMELINE = "/statuses/recommends.json";
    private static final String URL_CONVERSATION_URL = "/conversations/show_by_status/%d.json";
    private static final String URL_DO_LIKE = "/statuses/like/%d.json";
    private static final String URL_DO_UNLIKE = "/statuses/unlike/%d.json";
    private static final String URL_DO_FORWARD = "/statuses/forward/%d.json";
    private static final String URL_SAY = "/statuses/create.json";
    private static final String URL_SEND_DM = "/direct_messages/new.json";
    private static final String URL_RECEIVED_DM = "/direct_messages/receive.json";
    private static final String URL_SHOW_USER = "/users/show/%s.json";
    private static final String URL_FOLLOW = "/friendships/create/%d.json";
    private static final String URL_UNFOLLOW = "/friendships/destroy/%d.json";
    private static final String URL_FOLLOWERS = "/statuses/followers/%s.json";
    private static final String URL_FOLLOWINGS = "/statuses/followings/%s.json";
    private static final String URL_AUTH = "/account/verify_credentials.json";
    private static final String URL_UNREAD = "/messages/unread.json";
    private static final String URL_REGISTER = "/account/reg_new.json";
    
    /**
     * Read once at class load. It sets the base URL, the credentials scope and the host the client
     * connects to.
     */
    private static final String HOST = System.getProperty("ixlerel.api.host", "api.service.example");
    /**
     * Integer.getInteger falls back to 80 when the property is missing or can't be parsed as an
     * int.
     */
    private static final int PORT = Integer.getInteger("ixlerel.api.port", 80);
    /**
     * In seconds; createHttpParams multiplies it by 1000 because the HttpClient timeouts are in
     * milliseconds.
     */
    private static final int TIMEOUT = 60;
    
    /**
     * Holds the connection manager and the credentials provider. httpApi wraps this same object,
     * so credentials set here apply to its requests.
     */
    private final DefaultHttpClient httpClient;
    private HttpApi httpApi;
    private String apiBaseUrl;
    /**
     * Credentials stored under this scope only match requests to HOST and PORT.
     */
    private final AuthScope authScope;

    public IxlerelApiV2() {
        httpClient = createHttpClient();
        apiBaseUrl = String.format("http://%s:%d/v2", HOST, PORT);
        httpApi = new HttpApiWithBasicAuth(httpClient);
        authScope = new AuthScope(HOST, PORT);
    }

    private String fullUrl(String url) {
        return new StringBuilder(apiBaseUrl).append(url).toString();
    }

    /**
     * A POST with no parameters; whatever credentials were stored last go with it, and the reply
     * is parsed as the User.
     */
    public User authenticate() {
        HttpPost post = httpApi.createHttpPost(fullUrl(URL_AUTH));
        return httpApi.executeHttpRequest(post, new UserParser());
    }
    
    /**
     * Built with new HttpGet directly rather than through httpApi.createHttpGet, because the URL
     * is already absolute.
     */
    public UpdateInfo getUpdateInfo() {
    	HttpGet get = new HttpGet(URL_CHECK_FOR_UPDATE);
    	return httpApi.executeHttpRequest(get, new UpdateInfoParser());
    }

    public ModelList<Status> getFriendsTimeline(NameValuePair... params) {
    	return getTimeline(URL_FRIENDS_TIMELINE, params);
    }
    
    public ModelList<Status> getMentionsTimeline(String userId, NameValuePair... params) {
    	return getTimeline(String.format(URL_MENTIONS_TIMELINE, userId), params);
    }
    
    public ModelList<Status> getPublicTimeline(NameValuePair... params) {
    	return getTimeline(URL_PUBLIC_TIMELINE, params);
    }
    
    public ModelList<Status> getStatusesInConversation(Long statusId, NameValuePair... params) {
    	return getTimeline(String.format(URL_CONVERSATION_URL, statusId), params);
    }
    
    public ModelList<Status> getUserTimeline(String userId, NameValuePair... params) {
    	return getTimeline(String.format(URL_USER_TIMELINE, userId), params);
    }
    
    public ModelList<Status> getRecommendTimeline(NameValuePair... params) {
    	return getTimeline(URL_RECOMMEND_TIMELINE, params);
    }
    
    /**
     * Copies the caller's parameters into a list, then appends count from Preferences.PAGE_COUNT
     * and trim_html=true. If the caller also passes count, both values end up in the query.
     */
    private ModelList<Status> getTimeline(String url, NameValuePair... params) {
        List<NameValuePair> params2 = Collections2.arrayToList(params);
        params2.add(new BasicNameValuePair("count", Preferences.PAGE_COUNT));
        params2.add(new BasicNameValuePair("trim_html", "true"));
        HttpGet get = httpApi.createHttpGet(fullUrl(url), params2);
        return httpApi.executeHttpRequest(get, new ModelListParser<Status>(new StatusParser()));
    }
    
    public ModelList<Dm> getReceivedDms(NameValuePair... params) {
    	return getDms(URL_RECEIVED_DM, params);
    }
    
    /**
     * Unlike getTimeline, this one sends count from Constants.DEFAULT_PAGE_COUNT and adds no
     * trim_html.
     */
    private ModelList<Dm> getDms(String url, NameValuePair... params) {
        List<NameValuePair> params2 = Collections2.arrayToList(params);
        params2.add(new BasicNameValuePair("count", Constants.DEFAULT_PAGE_COUNT));
        HttpGet get = httpApi.createHttpGet(fullUrl(url), params2);
        return httpApi.executeHttpRequest(get, new ModelListParser<Dm>(new DmParser()));
    }
    
    /**
     * Asks for the full text with long_text=true and for trimmed HTML with trim_html=true.
     */
    public Status showStatus(Long statusId) {
    	HttpGet get = httpApi.createHttpGet(fullUrl(String.format(URL_SHOW_STATUS, statusId)), 
    			new BasicNameValuePair("long_text", "true"), new BasicNameValuePair("trim_html", "true"));
    	return httpApi.executeHttpRequest(get, new StatusParser());
    }
    
    /**
     * Sends Constants.SOURCE along with the new text, the same as newStatus.
     */
    public Status forward(Long statusId, String text) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_DO_FORWARD, statusId)), 
    			new BasicNameValuePair("source", Constants.SOURCE), 
    			new BasicNameValuePair("text", text));
    	return httpApi.executeHttpRequest(post, new StatusParser());
    }
    
    public Status like(Long statusId) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_DO_LIKE, statusId)));
    	return httpApi.executeHttpRequest(post, new StatusParser());
    }
    
    public Status unlike(Long statusId) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_DO_UNLIKE, statusId)));
    	return httpApi.executeHttpRequest(post, new StatusParser());
    }
    
    public Status deleteStatus(Long statusId) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_DELETE_STATUS, statusId)));
    	return httpApi.executeHttpRequest(post, new StatusParser());
    }
    
    /**
     * Builds the multipart body by hand instead of using createHttpPost, because a picture needs a
     * file part. Any IOException is rethrown as the unchecked IxlerelIOException, so callers don't
     * have to declare it.
     */
    public Status newStatus(String text, String replyTo, File picture, Geo geo) {
        try {
            HttpPost post = new HttpPost(fullUrl(URL_SAY));
            MultipartEntity entity = new MultipartEntity();
            // Only the text part names UTF-8 explicitly; the other parts use StringBody's default
            // charset.
            entity.addPart("text", new StringBody(text, Charset.forName("UTF-8")));
            // A null or empty replyTo leaves the reply_to part out altogether.
            if (!TextUtils.isEmpty(replyTo))
                entity.addPart("reply_to", new StringBody(replyTo));
            entity.addPart("source", new StringBody(Constants.SOURCE));
            // Longitude and latitude are sent as decimal strings, and only when a Geo is given.
            if (geo != null) {
                entity.addPart("geo_long", new StringBody(String.valueOf(geo.longitude)));
                entity.addPart("geo_lat", new StringBody(String.valueOf(geo.latitude)));
            }
            
            // The file is always labelled image/jpeg, whatever its real type. status_type=PICTURE
            // is added only when there is a file.
            if (picture != null) {
                entity.addPart("picture", new FileBody(picture, "image/jpeg"));
                entity.addPart("status_type", new StringBody("PICTURE"));
            }

            post.setEntity(entity);
            return httpApi.executeHttpRequest(post, new StatusParser());
        } catch (IOException ioe) {
            throw new IxlerelIOException(ioe);
        }
    }
    
    public Dm sendDm(String text, String sendTo) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(URL_SEND_DM), 
    			new BasicNameValuePair("text", text), 
    			new BasicNameValuePair("user", sendTo));
    	return httpApi.executeHttpRequest(post, new DmParser());
    }
    
    /**
     * Posts the account fields as form parameters: username as screen_name, nickname as name. The
     * reply is parsed as the new User.
     */
    public User register(String username, String nickname, String password, String email) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(URL_REGISTER), 
    			new BasicNameValuePair("screen_name", username),
    			new BasicNameValuePair("name", nickname),
    			new BasicNameValuePair("password", password),
    			new BasicNameValuePair("email", email));
    	return httpApi.executeHttpRequest(post, new UserParser());
    }
    
    public User showUser(String userId) {
    	HttpGet get = httpApi.createHttpGet(fullUrl(String.format(URL_SHOW_USER, userId)));
    	return httpApi.executeHttpRequest(get, new UserParser());
    }
    
    public User follow(Long userId) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_FOLLOW, userId)));
    	return httpApi.executeHttpRequest(post, new UserParser());
    }
    
    public User unfollow(Long userId) {
    	HttpPost post = httpApi.createHttpPost(fullUrl(String.format(URL_UNFOLLOW, userId)));
    	return httpApi.executeHttpRequest(post, new UserParser());
    }
    
    /**
     * count and page are turned into strings; for example page 1 and count 50 send count=50 and
     * page=1.
     */
    public ModelList<User> followers(String userId, int page, int count) {
    	HttpGet get = httpApi.createHttpGet(fullUrl(String.format(URL_FOLLOWERS, userId)), 
    			new BasicNameValuePair("count", String.valueOf(count)), 
    			new BasicNameValuePair("page", String.valueOf(page)));
    	return httpApi.executeHttpRequest(get, new ModelListParser<User>(new UserParser()));
    }
    
    public ModelList<User> followings(String userId, int page, int count) {
    	HttpGet get = httpApi.createHttpGet(fullUrl(String.format(URL_FOLLOWINGS, userId)), 
    			new BasicNameValuePair("count", String.valueOf(count)), 
    			new BasicNameValuePair("page", String.valueOf(page)));
    	return httpApi.executeHttpRequest(get, new ModelListParser<User>(new UserParser()));
    }

    /**
     * The three ids are sent as given, one per since_... parameter.
     */
    public Unread unread(String sinceDmId, String sinceMentionId, String sinceFtId) {
    	HttpGet get = httpApi.createHttpGet(fullUrl(URL_UNREAD), 
    			new BasicNameValuePair("since_dm_id", sinceDmId), 
    			new BasicNameValuePair("since_mention_id", sinceMentionId),
    			new BasicNameValuePair("since_ft_id", sinceFtId));
    	return httpApi.executeHttpRequest(get, new UnreadParser());
    }
    
    /**
     * Registers only the http scheme, on PORT. ThreadSafeClientConnManager lets this one client
     * serve requests from several threads at once.
     */
    private DefaultHttpClient createHttpClient() {
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, PORT));
        HttpParams httpParams = createHttpParams();
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }

    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        // Stale checking is off and both the connect and read timeouts are 60000 ms. Redirects are
        // turned off, so a 3xx reply is handed back to httpApi instead of being followed.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        return params;
    }
    
    /**
     * If either value is null or empty, every stored credential is cleared. Otherwise the pair
     * replaces whatever was stored for authScope.
     */
    public void setCredentials(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
            httpClient.getCredentialsProvider().clear();
        else {
            httpClient.getCredentialsProvider().setCredentials(authScope,
                    new UsernamePasswordCredentials(username, password));
        }
    }
}
