/*
 * SAX handler that builds a LastActs from an act element: its a_c and a_t texts plus one
 * LastActivity per act_new child, each filled from i, n, t, d and ty. startElement sets a flag for
 * the opened element and creates fresh objects for act and act_new. characters collects text into
 * one shared buffer only while a leaf flag is set. endElement trims that text into the current
 * object, clears the buffer, and appends finished items. Call getLastActs after parsing.
 */
package com.lanmebex.weizhang.lastactivities.parser;

import com.lanmebex.weizhang.lastactivities.bean.LastActivity;
import com.lanmebex.weizhang.lastactivities.bean.LastActs;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LastActivityHandler extends DefaultHandler {
	private boolean in_pa_helpdriver_new_activity_v_2_3 = false;
	// 最新活动标识
	private boolean in_act = false;
	// 最新活动更新时间
	private boolean in_a_c = false;
	// 最新活动类型
	private boolean in_a_t = false;
	// 最新活动项
	private boolean in_act_new = false;

	// 最新活动id
	private boolean in_i = false;
	// 最新活动名称
	private boolean in_n = false;
	// 最新活动内容
	private boolean in_t = false;
	// 最新活动详情(html)
	private boolean in_d = false;
	// 最新活动类型
	private boolean in_ty = false;

	/**
	 * The item currently being filled; it is replaced at each act_new start, so every list entry
	 * is a separate object.
	 */
	private LastActivity lastActivity = new LastActivity();
	/**
	 * The list for the current act element, handed to lastActs when act closes.
	 */
	private ArrayList<LastActivity> activities = new ArrayList<LastActivity>();
	private LastActs lastActs = new LastActs();
	private StringBuffer buf = new StringBuffer();
	
	
	
	/**
	 * Until the act end tag is reached, the returned object's bean is an empty list; items appear
	 * only once act closes.
	 */
	public LastActs getLastActs() {
		return lastActs;
	}

	/**
	 * A later act start tag replaces whatever was set here with a new LastActs.
	 */
	public void setLastActs(LastActs lastActs) {
		this.lastActs = lastActs;
	}

	/**
	 * Text may arrive in several chunks per element, so it is appended; text outside the seven
	 * leaf elements is discarded.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (in_a_c) {
			buf.append(ch, start, length);
		} else if (in_a_t) {
			buf.append(ch, start, length);
		} else if (in_i) {
			buf.append(ch, start, length);
		} else if (in_n) {
			buf.append(ch, start, length);
		} else if (in_t) {
			buf.append(ch, start, length);
		} else if (in_d) {
			buf.append(ch, start, length);
		} else if (in_ty) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("pa_helpdriver_new_activity_v_2_3")) {
			in_pa_helpdriver_new_activity_v_2_3 = false;
		} else if (localName.equals("act")) {
			in_act = false;
			// Attaches the list by reference, so with two act_new items it holds both, in document
			// order.
			lastActs.setBean(activities);
		} else if (localName.equals("a_c")) {
			lastActs.setA_c(buf.toString().trim());
			buf.setLength(0);
			in_a_c = false;
		} else if (localName.equals("a_t")) {
			lastActs.setA_t(buf.toString().trim());
			buf.setLength(0);
			in_a_t = false;
		} else if (localName.equals("act_new")) {
			in_act_new = false;
			// For <act_new><i>7</i><n> x </n></act_new>, the item added has i "7" and n "x",
			// because each leaf's text is trimmed.
			activities.add(lastActivity);
		} else if (localName.equals("i")) {
			lastActivity.setI(buf.toString().trim());
			buf.setLength(0);
			in_i = false;
		} else if (localName.equals("n")) {
			lastActivity.setN(buf.toString().trim());
			buf.setLength(0);
			in_n = false;
		} else if (localName.equals("t")) {
			lastActivity.setT(buf.toString().trim());
			buf.setLength(0);
			in_t = false;
		} else if (localName.equals("d")) {
			lastActivity.setD(buf.toString().trim());
			buf.setLength(0);
			in_d = false;
		} else if (localName.equals("ty")) {
			lastActivity.setTy(buf.toString().trim());
			buf.setLength(0);
			in_ty = false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("pa_helpdriver_new_activity_v_2_3")) {
			in_pa_helpdriver_new_activity_v_2_3 = true;
		} else if (localName.equals("act")) {
			in_act = true;
			// A second act element starts over with a new LastActs, so only the last one parsed is
			// returned.
			lastActs = new LastActs();
			activities = new ArrayList<LastActivity>();
		} else if (localName.equals("a_c")) {
			in_a_c = true;
		} else if (localName.equals("a_t")) {
			in_a_t = true;
		} else if (localName.equals("act_new")) {
			in_act_new = true;
			lastActivity = new LastActivity();
		} else if (localName.equals("i")) {
			in_i = true;
		} else if (localName.equals("n")) {
			in_n = true;
		} else if (localName.equals("t")) {
			in_t = true;
		} else if (localName.equals("d")) {
			in_d = true;
		} else if (localName.equals("ty")) {
			in_ty = true;
		}
	}

}
