/*
 * SAX handler for the status section: an s element creates a fresh StateBean, and the text of
 * code, url and md5 is collected between their start and end tags. The code goes to the public
 * field, and url and md5 go into the bean. Read code and getStateBean only after parsing has
 * finished.
 */
package com.lanmebex.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析每个API2应答都带有的状态段 &lt;s d=...&gt;。code: "0" 无更新，"1" 强制更新，"2" 可选更新
 */
public class StateBeanV2Handler extends DefaultHandler {
	/**
	 * Stays "" when the response has no code element.
	 */
	public String code = "";

	private boolean in_code = false;
	private boolean in_url = false;
	private boolean in_md5 = false;

	/**
	 * Null until an s element has been seen, so getStateBean returns null for a response without
	 * one.
	 */
	private StateBean stateBean = null;
	private StringBuffer buf = new StringBuffer();

	public StateBean getStateBean() {
		return stateBean;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_code || in_url || in_md5) {
			// SAX may deliver one text node in several chunks, so the text is appended and read
			// only at the end tag.
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("code")) {
			code = buf.toString().trim();
			// The buffer is cleared after each field, so text from one field does not carry into
			// the next.
			buf.setLength(0);
			in_code = false;
		} else if (localName.equals("url")) {
			stateBean.setUrl(buf.toString().trim());
			buf.setLength(0);
			in_url = false;
		} else if (localName.equals("md5")) {
			stateBean.setMd5sum(buf.toString().trim());
			buf.setLength(0);
			in_md5 = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("s")) {
			stateBean = new StateBean();
		} else if (localName.equals("code")) {
			in_code = true;
		} else if (localName.equals("url")) {
			in_url = true;
		} else if (localName.equals("md5")) {
			in_md5 = true;
		}
	}
}
