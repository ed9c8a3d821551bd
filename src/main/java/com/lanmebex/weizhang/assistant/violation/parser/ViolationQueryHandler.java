/*
 * SAX handler for the violation query form. The city block fills the static city pair, and each f
 * element becomes a ViolationQueryBean added to the static dataList at its end tag. Each o inside
 * an f becomes a CityBean option added to that field's children. startDocument replaces both
 * statics, so each parse starts from empty lists, and readers keep whatever the latest parse left.
 */
package com.lanmebex.weizhang.assistant.violation.parser;

import com.lanmebex.weizhang.assistant.violation.bean.ViolationQueryBean;
import com.lanmebex.weizhang.city.bean.CityBean;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析违章查询表单：city 为所选(或最近)的城市，每个 f 元素是一项，o 元素是它的选择项
 */
public class ViolationQueryHandler extends DefaultHandler {
	/**
	 * Static, so every reader shares the result of the most recent parse.
	 */
	public static LinkedList<ViolationQueryBean> dataList = new LinkedList<ViolationQueryBean>();
	// {id, name}
	public static String[] city = new String[] { "", "" };

	private boolean in_city = false;
	private boolean in_f = false;
	private boolean in_o = false;
	private boolean in_id = false;
	private boolean in_name = false;
	private boolean in_label = false;
	private boolean in_hint = false;
	private boolean in_flg = false;
	private boolean in_op = false;
	private boolean in_arg = false;
	private boolean in_code_image = false;

	/**
	 * The field currently being filled; startElement replaces it for each f.
	 */
	private ViolationQueryBean bean = new ViolationQueryBean();
	/**
	 * The option currently being filled; startElement replaces it for each o.
	 */
	private CityBean option = new CityBean();
	private StringBuffer buf = new StringBuffer();

	@Override
	public void startDocument() throws SAXException {
		// New objects rather than clearing, so a list obtained before this parse keeps its old
		// contents.
		dataList = new LinkedList<ViolationQueryBean>();
		city = new String[] { "", "" };
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text inside city, f and o themselves is not collected, only their leaf tags.
		if (in_id || in_name || in_label || in_hint || in_flg || in_op
				|| in_arg || in_code_image) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String text = buf.toString().trim();
		// Text is read before the branch, because every branch needs it and the buffer is cleared
		// after.
		if (localName.equals("city")) {
			in_city = false;
		} else if (localName.equals("f")) {
			in_f = false;
			// The bean is added only when its f closes, after its leaf tags have set its fields.
			dataList.add(bean);
		} else if (localName.equals("o")) {
			in_o = false;
			bean.children.add(option);
		} else if (localName.equals("id")) {
			in_id = false;
			// An id inside o names an option; inside city it sets city[0]. An id anywhere else is
			// dropped. Example: <city><id>12</id><name>A</name></city> gives city {"12", "A"}.
			if (in_o) {
				option.setId(text);
			} else if (in_city) {
				city[0] = text;
			}
		} else if (localName.equals("name")) {
			in_name = false;
			if (in_o) {
				option.setName(text);
			} else if (in_city) {
				city[1] = text;
			}
		} else if (localName.equals("label")) {
			// label, hint, flg, op, arg and code_image go to the current bean wherever they
			// appear.
			bean.label = text;
			in_label = false;
		} else if (localName.equals("hint")) {
			bean.hint = text;
			in_hint = false;
		} else if (localName.equals("flg")) {
			bean.flg = text;
			in_flg = false;
		} else if (localName.equals("op")) {
			bean.op = text;
			in_op = false;
		} else if (localName.equals("arg")) {
			bean.arg = text;
			in_arg = false;
		} else if (localName.equals("code_image")) {
			bean.codeImage = text;
			in_code_image = false;
		}
		// Cleared after every end tag, so each leaf's text starts empty.
		buf.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("city")) {
			in_city = true;
		} else if (localName.equals("f")) {
			in_f = true;
			// A fresh bean per f; reusing one object would make every list entry the same object.
			bean = new ViolationQueryBean();
		} else if (localName.equals("o")) {
			in_o = true;
			// A fresh option per o, for the same reason.
			option = new CityBean();
		} else if (localName.equals("id")) {
			in_id = true;
		} else if (localName.equals("name")) {
			in_name = true;
		} else if (localName.equals("label")) {
			in_label = true;
		} else if (localName.equals("hint")) {
			in_hint = true;
		} else if (localName.equals("flg")) {
			in_flg = true;
		} else if (localName.equals("op")) {
			in_op = true;
		} else if (localName.equals("arg")) {
			in_arg = true;
		} else if (localName.equals("code_image")) {
			in_code_image = true;
		}
	}
}
