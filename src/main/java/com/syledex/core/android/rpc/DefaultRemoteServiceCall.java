/*
 * get and post turn the parameter map into name-value pairs. execute then builds a new client,
 * sends the request, buffers the whole body in memory and shuts the client down before returning.
 * Callers must handle both outcomes: a null stream for a status other than 200, and a thrown
 * exception for a transport failure.
 */
package com.syledex.core.android.rpc;

import com.syledex.core.android.lang.RequestTimeoutException;
import com.syledex.core.android.lang.SystemException;
import com.syledex.core.android.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP transport on Apache HttpClient. Parameters are sent UTF-8 form encoded. A timeout is
 * raised as RequestTimeoutException, any other I/O failure (a refused connection among them) as a
 * SystemException caused by it; a status other than 200 gives null.
 */
public class DefaultRemoteServiceCall implements RemoteServiceCall {

    private static final String TAG = DefaultRemoteServiceCall.class.getName();

    /**
     * Used for both GET query strings and POST form bodies.
     */
    private static final String CHARSET = "UTF-8";

    // Milliseconds, for both connecting and waiting for data.
    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    private int connectionTimeout;

    public void setConnectionTimeout(int timeout) {
	this.connectionTimeout = timeout;
    }

    // Each request gets its own client, built with the timeout set through setConnectionTimeout.
    private HttpClient createHttpClient() {
	setConnectionTimeout(DEFAULT_TIMEOUT);
	HttpParams httpParams = new BasicHttpParams();
	// The connection timeout limits how long establishing the connection may take; the socket
	// timeout limits each wait for response data.
	HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
	HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
	return new DefaultHttpClient(httpParams);
    }

    /**
     * A null map gives an empty list; a null value becomes a pair with a null value, and the order
     * follows the map's iteration order.
     */
    private static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	if (params != null) {
	    for (Map.Entry<String, String> param : params.entrySet()) {
		pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
	    }
	}
	return pairs;
    }

    private InputStream execute(HttpUriRequest request) {
	HttpClient httpClient = createHttpClient();
	try {
	    HttpResponse response = httpClient.execute(request);
	    int status = response.getStatusLine().getStatusCode();
	    if (status != HttpStatus.SC_OK) {
		LogUtils.d(TAG, "HTTP status " + status + ": " + request.getURI());
		// Returns null rather than throwing, so a caller can tell a server status apart from a
		// transport failure.
		return null;
	    }
	    // The body is copied into memory here because the finally block shuts the connection down
	    // before the caller reads the stream.
	    return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
	} catch (InterruptedIOException e) {
	    // Socket and connect timeouts are InterruptedIOException subclasses; this catch must stay
	    // before the general one, or they would be wrapped as SystemException.
	    throw new RequestTimeoutException(e);
	} catch (Exception e) {
	    throw new SystemException(e);
	} finally {
	    // Runs on every path, including the non-200 return, so no connection outlives the call.
	    httpClient.getConnectionManager().shutdown();
	}
    }

    public InputStream get(String url, Map<String, String> params) {
	List<NameValuePair> pairs = toNameValuePairs(params);
	if (!pairs.isEmpty()) {
	    // Example: url "/p?a=1" with b = "x y" becomes "/p?a=1&b=x+y"; an empty or null map leaves
	    // the url unchanged.
	    url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(pairs, CHARSET);
	}
	return execute(new HttpGet(url));
    }

    public InputStream post(String url, Map<String, String> params) {
	HttpPost request = new HttpPost(url);
	try {
	    // The entity constructor declares UnsupportedEncodingException, which is wrapped here as
	    // SystemException; an empty map sends an empty body.
	    request.setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), CHARSET));
	} catch (Exception e) {
	    throw new SystemException(e);
	}
	return execute(request);
    }

    public InputStream getOverSSL(String url, Map<String, String> params) {
	return get(url, params);
    }

    public InputStream postOverSSL(String url, Map<String, String> params) {
	return post(url, params);
    }
}
