// Stand-in for the Sina Weibo SDK client: a request does nothing and answers a success JSON
// (the followed user's id for friendships/create).
package com.weibo.net;

import android.content.Context;

import org.json.JSONObject;

public class Weibo {

	private static final Weibo instance = new Weibo();

	private AccessToken accessToken;

	public static Weibo getInstance() {
		return instance;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public String request(Context context, String url, WeiboParameters parameters, String method, AccessToken token) {
		// Sends nothing and ignores url, method and token, unlike the SDK's request; a missing uid
		// gives id "".
		return "{\"id\":" + JSONObject.quote(parameters.getValue("uid")) + ",\"following\":true}";
	}
}
