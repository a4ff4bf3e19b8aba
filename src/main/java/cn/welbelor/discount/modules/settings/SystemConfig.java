/*
 * Key-value pair for a system setting: type names the setting, and value holds its text, which the
 * caller parses as it needs.
 */
package cn.welbelor.discount.modules.settings;

import com.syledex.core.android.lang.entity.Entity;

/** 系统配置项, 如 push_time = "09:30" */
public class SystemConfig extends Entity {

	private static final long serialVersionUID = 1L;

	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
