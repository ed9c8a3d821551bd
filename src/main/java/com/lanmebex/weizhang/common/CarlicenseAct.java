/*
 * Same picker as CarTypeAct, with its own title, reading its list from the carlicenseList extra.
 */
package com.lanmebex.weizhang.common;

/**
 * 选择号牌(车牌前缀)，返回所选项的 id 和 name
 */
public class CarlicenseAct extends CarTypeAct {

	@Override
	public String initTitle() {
		return "号牌";
	}

	@Override
	protected String getListName() {
		return "carlicenseList";
	}
}
