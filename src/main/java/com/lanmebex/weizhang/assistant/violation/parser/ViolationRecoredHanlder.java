/*
 * SAX handler for the violation result section. flag, desc and code_image are stored as text. Each
 * rec opens a new list of rows, and each row is added to it at </row> with the key and value read
 * inside it. Every rec list is appended to dataList at </rec>. A handler instance keeps appending,
 * so each response needs a new instance.
 */
package com.lanmebex.weizhang.assistant.violation.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析 pa_wz_query_v_2_3 段。flag: "1" 显示 desc，"2" 验证码错误或过期(code_image 为新验证码)，
 * 其它为违章记录：每个 rec 是一条违章，它的第一行是标题
 */
public class ViolationRecoredHanlder extends DefaultHandler {
	/**
	 * One key/value line of a record.
	 */
	public static class DataRow {
		public String key = "";
		public String value = "";
	}

	public String flag = "";
	public String desc = "";
	public String code_image = "";
	/**
	 * One inner list per rec, in document order.
	 */
	public ArrayList<ArrayList<DataRow>> dataList = new ArrayList<ArrayList<DataRow>>();

	private boolean in_flag = false;
	private boolean in_desc = false;
	private boolean in_code_image = false;
	private boolean in_rec = false;
	private boolean in_key = false;
	private boolean in_value = false;

	/**
	 * The record currently being filled; replaced at each rec start tag.
	 */
	private ArrayList<DataRow> rows = new ArrayList<DataRow>();
	/**
	 * The row currently being filled; replaced at each row start tag.
	 */
	private DataRow row = new DataRow();
	private StringBuffer buf = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Only leaf tags collect text; rec and row only open and close containers.
		if (in_flag || in_desc || in_code_image || in_key || in_value) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Read before the branch, since the buffer is cleared at the end.
		String text = buf.toString().trim();
		if (localName.equals("flag")) {
			flag = text;
			in_flag = false;
		} else if (localName.equals("desc")) {
			desc = text;
			in_desc = false;
		} else if (localName.equals("code_image")) {
			code_image = text;
			in_code_image = false;
		} else if (localName.equals("rec")) {
			in_rec = false;
			// The record is added at its end, with all its rows already in place.
			dataList.add(rows);
		} else if (localName.equals("row")) {
			// A row is added at </row>, after its key and value end tags have set it. Example: a
			// rec with two row elements becomes a list of size 2.
			rows.add(row);
		} else if (localName.equals("key")) {
			row.key = text;
			in_key = false;
		} else if (localName.equals("value")) {
			row.value = text;
			in_value = false;
		}
		// Cleared on every end tag, so text does not carry from one tag to the next.
		buf.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("flag")) {
			in_flag = true;
		} else if (localName.equals("desc")) {
			in_desc = true;
		} else if (localName.equals("code_image")) {
			in_code_image = true;
		} else if (localName.equals("rec")) {
			in_rec = true;
			// A new list per rec keeps earlier records from sharing rows.
			rows = new ArrayList<DataRow>();
		} else if (localName.equals("row")) {
			// A new row object per row element; reusing one would make every entry in the list the
			// same object.
			row = new DataRow();
		} else if (localName.equals("key")) {
			in_key = true;
		} else if (localName.equals("value")) {
			in_value = true;
		}
	}
}
