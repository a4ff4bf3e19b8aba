// Stand-in for the Tencent QQ SDK's user info result (only the nickname is read).
package com.tencent.tauth.bean;

public class UserInfo {

	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
