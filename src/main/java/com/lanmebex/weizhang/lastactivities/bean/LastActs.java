/*
 * Serializable holder for one parsed activities reply: the a_c and a_t texts plus the list of
 * LastActivity entries, filled by LastActivityHandler.
 */
package com.lanmebex.weizhang.lastactivities.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LastActs implements Serializable {
	private static final long serialVersionUID = 1L;
	// 更新时间
	private String a_c = "";
	// 活动类型
	private String a_t = "";
	// 活动项
	private ArrayList<LastActivity> bean = new ArrayList<LastActivity>();

	public String getA_c() {
		return a_c;
	}

	public void setA_c(String a_c) {
		this.a_c = a_c;
	}

	public String getA_t() {
		return a_t;
	}

	public void setA_t(String a_t) {
		this.a_t = a_t;
	}

	public ArrayList<LastActivity> getBean() {
		return bean;
	}

	/**
	 * Keeps the given list itself, so items the caller adds later also show up here.
	 */
	public void setBean(ArrayList<LastActivity> bean) {
		this.bean = bean;
	}

}
