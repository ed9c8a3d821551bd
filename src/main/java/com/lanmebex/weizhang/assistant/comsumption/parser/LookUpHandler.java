/*
 * SAX handler for the fuel-use responses. Text inside oil, mileage, avg, odometer or flg is
 * collected and stored in the matching public field at that element's end tag. Fields keep their
 * last value until the same tag appears again, so a response without a tag leaves the previous
 * value in place. DelOilRecoredHandler and OilRecoredHandler extend it without changes.
 */
package com.lanmebex.weizhang.assistant.comsumption.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析油耗各段：pa_total_fuel_consumption_v_2_1(总油量 oil、总里程 mileage)，
 * pa_average_petrol_wear_query_v_2_1(平均油耗 avg)，pa_last_odometer_v_2_1(上次里程表读数 odometer)，
 * pa_add_fuel_consumption_record_v_2_1(添加结果 flg)
 */
public class LookUpHandler extends DefaultHandler {
	/**
	 * Public and never reset by the handler; callers read them after parsing.
	 */
	public String oil = "";
	public String mileage = "";
	public String avg = "";
	public String odometer = "";
	public String flg = "";

	private boolean in_oil = false;
	private boolean in_mileage = false;
	private boolean in_avg = false;
	private boolean in_odometer = false;
	private boolean in_flg = false;
	private StringBuffer buf = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside the five tags is dropped.
		if (in_oil || in_mileage || in_avg || in_odometer || in_flg) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The text is taken once, before the tag is known. Example: <avg> 6.5 </avg> sets avg to
		// "6.5".
		String text = buf.toString().trim();
		if (localName.equals("oil")) {
			oil = text;
			in_oil = false;
		} else if (localName.equals("mileage")) {
			mileage = text;
			in_mileage = false;
		} else if (localName.equals("avg")) {
			avg = text;
			in_avg = false;
		} else if (localName.equals("odometer")) {
			odometer = text;
			in_odometer = false;
		} else if (localName.equals("flg")) {
			flg = text;
			in_flg = false;
		}
		// Cleared after every end tag, including unrelated ones, so leftover text never reaches
		// the next field.
		buf.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("oil")) {
			in_oil = true;
		} else if (localName.equals("mileage")) {
			in_mileage = true;
		} else if (localName.equals("avg")) {
			in_avg = true;
		} else if (localName.equals("odometer")) {
			in_odometer = true;
		} else if (localName.equals("flg")) {
			in_flg = true;
		}
	}
}
