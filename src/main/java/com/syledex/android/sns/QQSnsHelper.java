/*
 * Wraps the Tencent open API for QQ authorization, user lookups and sharing, using one app id and
 * callback URL. auth opens the TAuthView activity with the requested scope, and
 * registerBroadcastReceiver subscribes a caller's receiver to the "com.tencent.auth.BROWSER"
 * action. The access token and open id are supplied by the caller to getOpenId, getQQNickName or
 * shareQQ. Each of these wraps the caller's Handler.Callback, so results, or a QQSnsError on
 * failure, arrive as a Message whose obj holds the payload. QQShareParameter gathers the fields
 * that buildShareBundle turns into the share request.
 */
package com.syledex.android.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syledex.core.android.lang.StringUtils;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;

/**
 * QQ授权、用户信息获取及分享的辅助类
 */
public class QQSnsHelper {
	
	/**
	 * 授权时申请的scope
	 */
	private static String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";
	
	private String appId;

	private String callbackUrl;

	private Context context;

	/**
	 * No argument is checked here; context is kept for starting the auth activity and registering
	 * the receiver.
	 */
	public QQSnsHelper(Context context, String appId, String callbackUrl) {
		this.context = context;
		this.appId = appId;
		this.callbackUrl = callbackUrl;
	}

	private Bundle buildShareBundle(QQShareParameter params) {
		//必填字段
		Bundle bundle = new Bundle();
		// title and url are always put, even when null, while the fields below are skipped when
		// empty or not positive.
		bundle.putString("title", params.getTitle());// 必须
		bundle.putString("url", params.getUrl());// 必须
		//可选字段
		if (StringUtils.isNotEmpty(params.getComment())) {
			bundle.putString("comment", params.getComment()); // 可选 评论
		}
		if (StringUtils.isNotEmpty(params.getSummary())) {
			bundle.putString("summary", params.getSummary()); // 可选 摘要
		}
		if (StringUtils.isNotEmpty(params.getImages())) {
			bundle.putString("images", params.getImages()); // 可选 图片链接，多张图片以分号分隔
		}
		if (StringUtils.isNotEmpty(params.getFormat())) {
			bundle.putString("format", params.getFormat());// image(1/1.jpg)|audio(2/2.mp3)|video(3/3.avi)|flash(4/4.swf)
		}
		// Numeric fields are sent as strings, and the unset default of 0 leaves source and type
		// out entirely.
		if (params.getSource() > 0) {
			bundle.putString("source", String.valueOf(params.getSource()));// 可选
																	// 1(Web应用)2(手机应用)3(软件)4(iPhone)5(iPad)
		}
		if (params.getType() > 0) {
			bundle.putString("type", String.valueOf(params.getType())); // 4(网页)5(视频)
		}
		// playurl is sent only when type is QQ_TYPE_VEDIO (5), so setting it with type 4 has no
		// effect.
		if (params.getType() == QQShareParameter.QQ_TYPE_VEDIO) { // 视频
			if (StringUtils.isNotEmpty(params.getPlayurl())) {
				bundle.putString("playurl", params.getPlayurl());
			}
		}
		if (StringUtils.isNotEmpty(params.getSite())) {
			bundle.putString("site", params.getSite());
		}
		// nswb is put only when it equals NOT_SHARE_TO_WEIBO (1); any other value, including the
		// default 0, leaves the key out.
		if (params.getNswb() == QQShareParameter.NOT_SHARE_TO_WEIBO) {
			bundle.putString("nswb", String.valueOf(params.getNswb())); // 为1 则不发表到微博
		}
		return bundle;
	}
	
	// 将结果或QQSnsError通过Handler投递给调用方
	private Callback createCallback(final Handler.Callback callback) {
		// new Handler(callback) binds to the Looper of the thread calling createCallback, so
		// messages are delivered on that thread. Calling from a thread without a Looper throws.
		final Handler handler = new Handler(callback);
		return new Callback(){
			@Override
			public void onFail(int retCode, String msg) {
				// Both paths leave Message.what at 0, so the receiver tells failure from success
				// by checking whether obj is a QQSnsError.
				QQSnsError error = new QQSnsError(retCode, msg);
				Message msgObj = new Message();
				msgObj.obj = error;
				handler.sendMessage(msgObj);
			}
			@Override
			public void onSuccess(Object obj) {
				Message msgObj = new Message();
				msgObj.obj = obj;
				handler.sendMessage(msgObj);
			}};
	}

	public void auth() {
		// Opens the authorization screen and requests every permission listed in scope in a single
		// call.
		Intent intent = new Intent(context, TAuthView.class);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", "_self");
		intent.putExtra("callback", callbackUrl);
		context.startActivity(intent);
	}
	/**
	 * 获取OpenId
	 * @param accessToken
	 * @param callback
	 */
	public void getOpenId(String accessToken,Handler.Callback callback) {
		TencentOpenAPI.openid(accessToken, createCallback(callback));
	}

	/**
	 * 获取QQ昵称
	 * @param callback
	 */
	public void getQQNickName(String accessToken,String openId,Handler.Callback callback) {
		TencentOpenAPI.userInfo(accessToken, appId, openId, createCallback(callback));
	}
	
	public void registerBroadcastReceiver(BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		// Only this one action is filtered. The caller owns the receiver and is responsible for
		// unregistering it from the same context.
		filter.addAction("com.tencent.auth.BROWSER");
		context.registerReceiver(receiver, filter);
	}
	
	public void shareQQ(String accessToken,String consumerKey,String openId,QQShareParameter params,Handler.Callback callback) {
		// The bundle is built on the calling thread, and the Handler that delivers the result is
		// bound to that same thread.
		TencentOpenAPI.addShare(accessToken, consumerKey, openId, buildShareBundle(params), createCallback(callback));
	}
	
	/**
	 * Plain holder for share fields; its int fields default to 0, which buildShareBundle treats as
	 * unset.
	 */
	public static class QQShareParameter {
		
		/** 1(Web应用)2(手机应用)3(软件)4(iPhone)5(iPad) */
		public static final int QQ_SOURCE_WEB = 1;
		public static final int QQ_SOURCE_PHONE = 2;
		public static final int QQ_SOURCE_SOFTWARE = 3;
		public static final int QQ_SOURCE_IPHONE = 4;
		public static final int QQ_SOURCE_IPAD = 5;
		
		/** 4(网页)5(视频) */
		public static final int QQ_TYPE_WEB = 4;
		public static final int QQ_TYPE_VEDIO = 5;
		
		public static final int NOT_SHARE_TO_WEIBO = 1;
		
		/** 必须 */
		private String title;
		private String url;
		/** 可选 评论 */
		private String comment;
		/** 可选 摘要 */
		private String summary;
		/** 可选 图片链接，多张图片以分号分隔 */
		private String images;
		/** image(1/1.jpg)|audio(2/2.mp3)|video(3/3.avi)|flash(4/4.swf) */
		private String format;
		private int source;
		private int type;
		/** 类型为视频时的播放地址 */
		private String playurl;
		private String site;
		/** 为1 则不发表到微博 */
		private int nswb;

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getImages() {
			return images;
		}
		public void setImages(String images) {
			this.images = images;
		}
		public String getFormat() {
			return format;
		}
		public void setFormat(String format) {
			this.format = format;
		}
		public int getSource() {
			return source;
		}
		public void setSource(int source) {
			this.source = source;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getPlayurl() {
			return playurl;
		}
		public void setPlayurl(String playurl) {
			this.playurl = playurl;
		}
		public String getSite() {
			return site;
		}
		public void setSite(String site) {
			this.site = site;
		}
		public int getNswb() {
			return nswb;
		}
		public void setNswb(int nswb) {
			this.nswb = nswb;
		}
	}
	
	/**
	 * Holds the retCode and msg from a failed API call, delivered as Message.obj through the
	 * caller's Handler.
	 */
	public static class QQSnsError {
		private int retId;
		private String message;
		
		public QQSnsError(int retId,String message) {
			this.retId = retId;
			this.message = message;
		}
		
		public String getMessage(){
			return message;
		}
		public int getRetId(){
			return retId;
		}
	}
}
