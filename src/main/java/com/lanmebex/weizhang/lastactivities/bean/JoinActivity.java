/*
 * Holds two strings, flg and desc, both starting empty, with plain getters and setters and no
 * other logic.
 */
package com.lanmebex.weizhang.lastactivities.bean;

/**
 * 参加活动的结果
 */
public class JoinActivity {
	private String flg = "";
	private String desc = "";

	public String getFlg() {
		return flg;
	}

	public void setFlg(String flg) {
		this.flg = flg;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
