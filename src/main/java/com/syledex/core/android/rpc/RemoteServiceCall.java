package com.syledex.core.android.rpc;

import java.io.InputStream;
import java.util.Map;

/**
 * Transport used by RpcBaseServiceImpl and replaceable through setRemoteServiceCall. Callers treat
 * a null stream as failure: GET paths return null content, while POST throws SystemException.
 */
public interface RemoteServiceCall
{
	/**
	 * Perform a HTTP POST request.
	 * 
	 * @param url target URL.
	 * @param params link parameters.
	 * @return If success, would return response stream. Otherwise, null.
	 */
	public InputStream post(String url, Map<String, String> params);

	/**
	 * Perform a HTTP POST request with SSL support .
	 * 
	 * @param url target URL.
	 * @param params link parameters.
	 * @return If success, would return response stream. Otherwise, null.
	 */
	public InputStream postOverSSL(String url, Map<String, String> params);

	/**
	 * Perform a HTTP GET request.
	 * 
	 * @param url target URL.
	 * @param params link parameters.
	 * @return If success, would return response stream. Otherwise, null.
	 */
	public InputStream get(String url, Map<String, String> params);

	/**
	 * Perform a HTTP GET request with SSL support .
	 * 
	 * @param url target URL.
	 * @param params link parameters.
	 * @return If success, would return response stream. Otherwise, null.
	 */
	public InputStream getOverSSL(String url, Map<String, String> params);
}
