// Stand-in for the Umeng SNS SDK (Sina Weibo sign-in and posting): signing in at once signs in
// one local stand-in account, kept in SharedPreferences; posts are kept in `posted` (their
// pictures in `pictures`), and a repeat of an earlier text answers REPEATED.
package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.api.exp.UMSNSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UMSnsService {

	public static final String ACCOUNT_TOKEN = "sina-stand-in-token";
	public static final String ACCOUNT_SECRET = "sina-stand-in-secret";
	public static final String ACCOUNT_NICKNAME = "本地新浪用户";

	/** Texts posted so far, oldest first. */
	public static final List<String> posted = new ArrayList<String>();

	/** Pictures of the posts that carried one, oldest first. */
	public static final List<byte[]> pictures = new ArrayList<byte[]>();

	public enum SHARE_TO {
		SINA
	}

	public enum RETURN_STATUS {
		UPDATED, REPEATED
	}

	public interface OauthCallbackListener {
		void onComplete(Bundle value, SHARE_TO platform);

		void onError(UMSNSException e, SHARE_TO platform);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("umeng_sns_stand_in", Context.MODE_PRIVATE);
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		preferences(context).edit().putBoolean(SHARE_TO.SINA.name(), true).commit();
		listener.onComplete(new Bundle(), SHARE_TO.SINA);
	}

	public static boolean isAuthorized(Context context, SHARE_TO platform) {
		return preferences(context).getBoolean(platform.name(), false);
	}

	public static void writeOffAccount(Context context, SHARE_TO platform) {
		preferences(context).edit().remove(platform.name()).commit();
	}

	/** {"key": token, "secret": secret} while authorized, else an empty object. */
	public static JSONObject getAccessToken(Context context, SHARE_TO platform) {
		Map<String, String> token = new HashMap<String, String>();
		if (isAuthorized(context, platform)) {
			token.put("key", ACCOUNT_TOKEN);
			token.put("secret", ACCOUNT_SECRET);
		}
		return new JSONObject(token);
	}

	public static String getUserNickname(Context context, SHARE_TO platform) throws UMSNSException {
		return ACCOUNT_NICKNAME;
	}

	public static RETURN_STATUS update(Context context, SHARE_TO platform, String text) throws UMSNSException {
		if (posted.contains(text)) {
			return RETURN_STATUS.REPEATED;
		}
		posted.add(text);
		return RETURN_STATUS.UPDATED;
	}

	public static RETURN_STATUS update(Context context, SHARE_TO platform, String text, byte[] picture)
			throws UMSNSException {
		RETURN_STATUS status = update(context, platform, text);
		if (status == RETURN_STATUS.UPDATED) {
			pictures.add(picture);
		}
		return status;
	}
}
