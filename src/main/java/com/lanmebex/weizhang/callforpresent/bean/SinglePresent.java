/*
 * A LastActivity with one extra string field, p, which starts empty and serializes along with the
 * inherited fields.
 */
package com.lanmebex.weizhang.callforpresent.bean;

import com.lanmebex.weizhang.lastactivities.bean.LastActivity;

/**
 * 来电有礼的一项礼品：与活动项相同，另有电话号码
 */
public class SinglePresent extends LastActivity {
	private static final long serialVersionUID = 1L;
	private String p = "";

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}
}
