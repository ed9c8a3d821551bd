/*
 * SAX handler that turns each w element into a WeatherBean and collects them in document order.
 * Each of ten child elements, named like a bean field, sets a flag in startElement, and characters
 * buffers text only while one of those flags is up. endElement trims the buffer into the field of
 * the same name and appends the bean when w closes. Matching is by element name alone, so a w
 * anywhere in the document yields a bean.
 */
package com.lanmebex.weizhang.weather.parser;

import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 pa_weather_v_2_1 段：每个 w 元素是一天的天气和洗车指数
 */
public class PaWeatherHandler extends DefaultHandler {
	private boolean in_pa_weather_v_2_1 = false;
	private boolean in_w = false;
	// 日期
	private boolean in_date = false;
	// 星期
	private boolean in_xq = false;
	// 洗车指数
	private boolean in_wai = false;
	// 洗车指数说明
	private boolean in_waid = false;
	// 城市
	private boolean in_ct = false;
	// 温度
	private boolean in_wd = false;
	// 天气
	private boolean in_tq = false;
	// 风向
	private boolean in_w_d = false;
	// 风力
	private boolean in_w_p = false;
	// 天气图片编号
	private boolean in_img_id = false;

	/**
	 * A fresh bean is made at each w start, so values from one day never carry into the next.
	 */
	private WeatherBean weatherBean = new WeatherBean();
	private ArrayList<WeatherBean> weatherList = new ArrayList<WeatherBean>();
	private StringBuffer buf = new StringBuffer();

	/**
	 * Returns the handler's own list rather than a copy, so entries appear as the parse reaches
	 * each closing w.
	 */
	public ArrayList<WeatherBean> getWeatherList() {
		return weatherList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_date || in_xq || in_wai || in_waid || in_ct || in_wd || in_tq
				|| in_w_d || in_w_p || in_img_id) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimmed once per closing tag and used only by the branch that matches; for a closing w
		// or section tag it goes unused.
		String text = buf.toString().trim();
		if (localName.equals("pa_weather_v_2_1")) {
			in_pa_weather_v_2_1 = false;
		} else if (localName.equals("w")) {
			in_w = false;
			weatherList.add(weatherBean);
		} else if (localName.equals("date")) {
			weatherBean.setDate(text);
			in_date = false;
		} else if (localName.equals("xq")) {
			weatherBean.setXq(text);
			in_xq = false;
		} else if (localName.equals("wai")) {
			weatherBean.setWai(text);
			in_wai = false;
		} else if (localName.equals("waid")) {
			weatherBean.setWaid(text);
			in_waid = false;
		} else if (localName.equals("ct")) {
			weatherBean.setCt(text);
			in_ct = false;
		} else if (localName.equals("wd")) {
			weatherBean.setWd(text);
			in_wd = false;
		} else if (localName.equals("tq")) {
			weatherBean.setTq(text);
			in_tq = false;
		} else if (localName.equals("w_d")) {
			weatherBean.setW_d(text);
			in_w_d = false;
		} else if (localName.equals("w_p")) {
			weatherBean.setW_p(text);
			in_w_p = false;
		} else if (localName.equals("img_id")) {
			weatherBean.setImg_id(text);
			in_img_id = false;
		}
		// Emptying buf here and at every start keeps fields apart: <tq>晴</tq><wd>5</wd> gives tq
		// "晴" and wd "5", not "晴5".
		buf.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		buf.setLength(0);
		if (localName.equals("pa_weather_v_2_1")) {
			in_pa_weather_v_2_1 = true;
		} else if (localName.equals("w")) {
			in_w = true;
			weatherBean = new WeatherBean();
		} else if (localName.equals("date")) {
			in_date = true;
		} else if (localName.equals("xq")) {
			in_xq = true;
		} else if (localName.equals("wai")) {
			in_wai = true;
		} else if (localName.equals("waid")) {
			in_waid = true;
		} else if (localName.equals("ct")) {
			in_ct = true;
		} else if (localName.equals("wd")) {
			in_wd = true;
		} else if (localName.equals("tq")) {
			in_tq = true;
		} else if (localName.equals("w_d")) {
			in_w_d = true;
		} else if (localName.equals("w_p")) {
			in_w_p = true;
		} else if (localName.equals("img_id")) {
			in_img_id = true;
		}
	}
}
