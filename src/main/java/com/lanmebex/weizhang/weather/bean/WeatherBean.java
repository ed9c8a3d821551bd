/*
 * Serializable holder of one day's ten string fields, each starting empty, so an absent element
 * reads as "". PaWeatherHandler fills it with one setter per child element of w of the same name.
 * LaunchTest reads a list of these from the array_Weather extra, checking ct for the city and date
 * with xq for the shown text.
 */
package com.lanmebex.weizhang.weather.bean;

import java.io.Serializable;

/**
 * 天气预报的一天
 */
public class WeatherBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date = "";
	private String xq = "";
	private String wai = "";
	private String waid = "";
	private String ct = "";
	private String wd = "";
	private String tq = "";
	private String w_d = "";
	private String w_p = "";
	private String img_id = "";

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getXq() {
		return xq;
	}

	public void setXq(String xq) {
		this.xq = xq;
	}

	public String getWai() {
		return wai;
	}

	public void setWai(String wai) {
		this.wai = wai;
	}

	public String getWaid() {
		return waid;
	}

	public void setWaid(String waid) {
		this.waid = waid;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getTq() {
		return tq;
	}

	public void setTq(String tq) {
		this.tq = tq;
	}

	public String getW_d() {
		return w_d;
	}

	public void setW_d(String w_d) {
		this.w_d = w_d;
	}

	public String getW_p() {
		return w_p;
	}

	public void setW_p(String w_p) {
		this.w_p = w_p;
	}

	public String getImg_id() {
		return img_id;
	}

	public void setImg_id(String img_id) {
		this.img_id = img_id;
	}
}
