/*
 * Push message entity with a title, a content text and an int type; a type that was never set is
 * 0, which differs from TYPE_DETAIL.
 */
package cn.welbelor.discount.modules.notify;

import com.syledex.core.android.lang.entity.Entity;

/** 推送消息实体类 */
public class Notify extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 优惠券详情推送: 点击后打开id对应的优惠券, 其他类型打开主界面
	 */
	public static final int TYPE_DETAIL = 1;

	private String title;
	private String content;
	/**
	 * Compared against TYPE_DETAIL; no other type values are defined here.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
