/*
 * The fields default to null and 0 until set; localId has a setter only, and bitmap stays null
 * until a caller stores the loaded image through setBitmap.
 */
package cn.welbelor.discount.view;

import android.graphics.Bitmap;

import com.syledex.core.android.lang.entity.Entity;

/**
 * 图片: 网络地址、本地占位图片id, 以及加载后的位图
 */
public class CouponImage extends Entity {

	private static final long serialVersionUID = 1L;

	private String url;
	private int localId;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
