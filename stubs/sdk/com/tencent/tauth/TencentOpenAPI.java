// Stand-in for the Tencent QQ open API: answers at once through the Callback on the calling
// thread with the local stand-in account; shares are kept in `posted` (their comment) and
// `images` (their image links), and a repeat of an earlier comment fails as repeated.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.util.ArrayList;
import java.util.List;

public class TencentOpenAPI {

	public static final String OPEN_ID = "QQSTANDINOPENID0001";
	public static final String NICKNAME = "本地QQ用户";
	public static final int RET_REPEATED = 1;

	/** Comments shared so far, oldest first. */
	public static final List<String> posted = new ArrayList<String>();

	/** Image links of the shares, oldest first (null for none). */
	public static final List<String> images = new ArrayList<String>();

	public static void openid(String accessToken, Callback callback) {
		callback.onSuccess(new OpenId(OPEN_ID));
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		callback.onSuccess(new UserInfo(NICKNAME));
	}

	public static void addShare(String accessToken, String appId, String openId, Bundle share, Callback callback) {
		String comment = share.getString("comment");
		if (posted.contains(comment)) {
			callback.onFail(RET_REPEATED, "repeated share");
			return;
		}
		posted.add(comment);
		images.add(share.getString("images"));
		callback.onSuccess("{\"ret\":0}");
	}
}
