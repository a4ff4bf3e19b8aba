/*
 * Holds the about-screen title, email and qq contact. The email and qq getters return an empty
 * string for any value StringUtils.isNotEmpty rejects, while the title is returned as stored.
 */
package cn.welbelor.discount.modules.settings;

import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.lang.entity.Entity;

/** 关于信息实体类 */
public class About extends Entity {

	private static final long serialVersionUID = -8748373173121634749L;

	private String title;

	private String email;

	private String qq;


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQq() {
		return StringUtils.isNotEmpty(qq) ? qq : "";
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return StringUtils.isNotEmpty(email) ? email : "";
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
