/*
 * SAX handler that reads the flg and desc texts of a join-activity reply into a JoinActivity,
 * which is fetched through getJoinActivity once parsing ends. startElement sets a flag for the
 * open element. characters appends text to a shared buffer only while flg or desc is open.
 * endElement trims the buffer into the matching setter and clears it, so <flg> 1 </flg> gives
 * setFlg("1").
 */
package com.lanmebex.weizhang.lastactivities.parser;

import com.lanmebex.weizhang.lastactivities.bean.JoinActivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JoinActivityHandler extends DefaultHandler {
	private boolean in_pa_helpdriver_join_activity_v_2_3 = false;
	// 标识符
	private boolean in_flg = false;
	// 结果描述
	private boolean in_desc = false;
	private JoinActivity joinActivity = new JoinActivity();
	/**
	 * Both fields share this buffer; clearing it at each end tag keeps flg text out of desc.
	 */
	private StringBuffer buf = new StringBuffer();


	public JoinActivity getJoinActivity() {
		return joinActivity;
	}

	/**
	 * The parser may split one element's text over several calls, so pieces are appended rather
	 * than assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_flg) {
			buf.append(ch, start, length);
		} else if (in_desc) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("pa_helpdriver_join_activitiy_v_2_3")) {
			in_pa_helpdriver_join_activity_v_2_3 = false;
		} else if (localName.equals("flg")) {
			in_flg = false;
			joinActivity.setFlg(buf.toString().trim());
			buf.setLength(0);
		} else if (localName.equals("desc")) {
			in_desc = false;
			joinActivity.setDesc(buf.toString().trim());
			buf.setLength(0);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("pa_helpdriver_join_activity_v_2_3")) {
			in_pa_helpdriver_join_activity_v_2_3 = true;
			// Each new root element starts a fresh JoinActivity, dropping values from an earlier
			// one.
			joinActivity = new JoinActivity();
		} else if (localName.equals("flg")) {
			in_flg = true;
		} else if (localName.equals("desc")) {
			in_desc = true;
		}

	}

}
