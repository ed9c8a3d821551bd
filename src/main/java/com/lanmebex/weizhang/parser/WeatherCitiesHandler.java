/*
 * SAX handler that turns each c element into a CityBean and collects them in document order.
 * startElement opens a fresh bean on c and raises a flag for id, name, py or a_c. characters
 * appends text to buf only while a flag is up, because a parser may split one text node over
 * several calls. endElement stores the trimmed text in the matching field, adds the bean to the
 * list when c closes, and always empties buf so one field's text never reaches the next.
 */
package com.lanmebex.weizhang.parser;

import com.lanmebex.weizhang.city.bean.CityBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析城市列表：每个 c 元素是一个城市(id, name, py, a_c)。
 * 洗车指数的 pa_weather_cities_v_2_1 段和违章查询的城市列表都是这种格式。
 */
public class WeatherCitiesHandler extends DefaultHandler {
	private boolean in_c = false;
	// 城市id
	private boolean in_id = false;
	// 城市名称
	private boolean in_name = false;
	// 拼音
	private boolean in_py = false;
	// 区号
	private boolean in_a_c = false;

	private CityBean cityBean = new CityBean();
	private ArrayList<CityBean> citiesList = new ArrayList<CityBean>();
	private StringBuffer buf = new StringBuffer();

	public List<CityBean> getCitiesList() {
		return citiesList;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_id || in_name || in_py || in_a_c) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Names are matched on localName, which SAX leaves empty unless the parser reports
		// namespaces, so the parser must be namespace-aware.
		if (localName.equals("c")) {
			in_c = false;
			citiesList.add(cityBean);
		} else if (localName.equals("id")) {
			// Example: <id> 101 </id> stores "101"; a child that never appears leaves its field as
			// "".
			cityBean.setId(buf.toString().trim());
			in_id = false;
		} else if (localName.equals("name")) {
			cityBean.setName(buf.toString().trim());
			in_name = false;
		} else if (localName.equals("py")) {
			cityBean.setPy(buf.toString().trim());
			in_py = false;
		} else if (localName.equals("a_c")) {
			cityBean.setA_c(buf.toString().trim());
			in_a_c = false;
		}
		buf.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("c")) {
			in_c = true;
			cityBean = new CityBean();
		} else if (localName.equals("id")) {
			in_id = true;
		} else if (localName.equals("name")) {
			in_name = true;
		} else if (localName.equals("py")) {
			in_py = true;
		} else if (localName.equals("a_c")) {
			in_a_c = true;
		}
	}
}
