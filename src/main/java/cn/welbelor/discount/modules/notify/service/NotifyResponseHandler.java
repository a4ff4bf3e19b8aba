/*
 * Parses push-list JSON into Notify objects by giving the base response handler a factory for
 * empty Notify instances and a field parser. The parser is a static field, so it is already
 * initialized when the constructor hands it to super.
 */
package cn.welbelor.discount.modules.notify.service;

import cn.welbelor.discount.modules.notify.Notify;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

/** 接口返回结果解析器 */
public class NotifyResponseHandler extends
		CouponBaseJsonResponseHandler<Notify> {

	/** 构造函数 */
	public NotifyResponseHandler() {
		// push的相关字段操作，具体解析操作
		super(pojoParser);
	}

	/** 创建Notify实例 */
	@Override
	protected Notify createNewItemInstance() {
		return new Notify();
	}

	/** 实例化，具体解析操作 */
	private static final EntityJsonResponseHandler.EntityParser<Notify> pojoParser = new EntityJsonResponseHandler.EntityParser<Notify>() {

		// Title, content and type are each set only when the key exists and its string value is
		// non-empty, so missing fields keep the Notify defaults. A non-numeric type makes getInt
		// throw out of process.
		@Override
		public void process(final JSONObject jsonObject, final Notify push)
				throws Exception {
			// 具体解析内容，即push的相关字段

			if (jsonObject.has("title")
					&& isNotEmpty(jsonObject.getString("title"))) {
				push.setTitle(jsonObject.getString("title"));
			}

			if (jsonObject.has("content")
					&& isNotEmpty(jsonObject.getString("content"))) {
				push.setContent(jsonObject.getString("content"));
			}

			if (jsonObject.has("type")
					&& isNotEmpty(jsonObject.getString("type"))) {
				push.setType(jsonObject.getInt("type"));
			}
		}
	};

}
