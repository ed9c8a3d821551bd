/*
 * Routes one XML response string to SAX handlers by looking for known element names in it. For
 * each name found, it cuts the text from that element's opening tag up to its closing tag, adds
 * the closing tag back, wraps the fragment in a fixed header with an eml root, and parses it with
 * a newly created handler. The handlers are kept in public static fields, so parsed results stay
 * reachable after the call until the next matching input replaces them. When an input holds
 * several known sections, each is parsed in turn by the same XMLReader.
 */
package com.lanmebex.util;

import android.content.Context;

import com.lanmebex.weizhang.assistant.comsumption.parser.DelOilRecoredHandler;
import com.lanmebex.weizhang.assistant.comsumption.parser.LookUpHandler;
import com.lanmebex.weizhang.assistant.comsumption.parser.OilRecoredHandler;
import com.lanmebex.weizhang.assistant.violation.parser.ViolationRecoredHanlder;
import com.lanmebex.weizhang.callforpresent.parser.CallForPresentParser;
import com.lanmebex.weizhang.lastactivities.parser.LastActivityHandler;
import com.lanmebex.weizhang.parser.WeatherCitiesHandler;
import com.lanmebex.weizhang.weather.parser.PaWeatherHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Dispatcher {
	/**
	 * Each field is null until its section has been seen once; a later matching input replaces it
	 * with a fresh handler.
	 */
	public static LookUpHandler lookUpHandler = null;
	public static PaWeatherHandler paWeatherHandler = null;
	public static LastActivityHandler lastActivityHandler = null;
	/**
	 * Same handler type as lookUpHandler, but filled only from the total-fuel section.
	 */
	public static LookUpHandler totalFuelHandler = null;
	public static ViolationRecoredHanlder violationRecoredHanlder = null;
	public static WeatherCitiesHandler weatherCitiesHandler = null;
	public static StateBeanV2Handler stateBeanV2Handler = null;
	public static CallForPresentParser callForPresentParser = null;
	public static DelOilRecoredHandler delOilRecoredHandler = null;
	public static OilRecoredHandler oilRecoredHandler = null;

	/**
	 * Opening prefix only: each branch closes the eml root itself after its fragment.
	 */
	private static String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> <eml servername=\"ubuntu\" xmlns=\"http://api.service.example/api2\">";

	/**
	 * Any failure, including a missing tag that makes substring throw, is caught and printed, and
	 * none of the later branches run.
	 */
	public static void sendToDifHandler(String input_xml, Context mContext) {

		try {
			// 获取一个解析工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析对象
			SAXParser sp = spf.newSAXParser();
			// 读取对象
			XMLReader xr = sp.getXMLReader();

			// 用解析器解析输入xml文档
			if (input_xml.contains("<s d=")) {
				stateBeanV2Handler = new StateBeanV2Handler();
				xr.setContentHandler(stateBeanV2Handler);
				// Example: for ...<s d="1"><a/></s>..., the substring stops just before the first
				// </s>, giving <s d="1"><a/>, and "</s></eml>" is appended. If </s> is missing,
				// indexOf returns -1 and substring throws.
				String tt = head
						+ input_xml.substring(
								input_xml.indexOf("<s d="),
								input_xml.indexOf("</s>"))
						+ "</s></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);

			}

			if (input_xml.contains("<pa_weather_cities_v_2_1>")) {
				weatherCitiesHandler = new WeatherCitiesHandler();
				xr.setContentHandler(weatherCitiesHandler);
				String tt = head
						+ input_xml.substring(
								input_xml.indexOf("<pa_weather_cities_v_2_1>"),
								input_xml
										.indexOf("</pa_weather_cities_v_2_1>"))
						+ "</pa_weather_cities_v_2_1></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);
			}
			if (input_xml.contains("<pa_wz_query_v_2_3>")) {
				violationRecoredHanlder = new ViolationRecoredHanlder();
				xr.setContentHandler(violationRecoredHanlder);
				String tt = head
						+ input_xml.substring(
								input_xml.indexOf("<pa_wz_query_v_2_3>"),
								input_xml.indexOf("</pa_wz_query_v_2_3>"))
						+ "</pa_wz_query_v_2_3></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);
			}
			// The check matches the bare name, but the cut uses the bracketed tags. If the opening
			// tag is absent, indexOf returns -1 and substring throws.
			if (input_xml.contains("pa_total_fuel_consumption_v_2_1")) {
				totalFuelHandler = new LookUpHandler();
				xr.setContentHandler(totalFuelHandler);
				String tt = input_xml
						.substring(
								input_xml
										.indexOf("<pa_total_fuel_consumption_v_2_1>"),
								input_xml
										.indexOf("</pa_total_fuel_consumption_v_2_1>"))
						+ "</pa_total_fuel_consumption_v_2_1>";
				String doc = head + tt + "</eml>";
				InputSource is = new InputSource(new StringReader(doc));
				// 解析文档
				xr.parse(is);
			}
			// These three sections share one handler. When more than one is present, later
			// assignments overwrite tt, so only the last matching section gets parsed.
			if (input_xml.contains("<pa_average_petrol_wear_query_v_2_1>")
					|| input_xml.contains("pa_last_odometer_v_2_1")
					|| input_xml.contains("pa_add_fuel_consumption_record_v_2_1")) {
				lookUpHandler = new LookUpHandler();
				xr.setContentHandler(lookUpHandler);
				String tt = "";
				if (input_xml.contains("<pa_average_petrol_wear_query_v_2_1>")) {
					// lastIndexOf extends the fragment to the final closing tag, so repeated
					// sibling sections of this element are parsed together inside the eml root.
					tt = input_xml
							.substring(
									input_xml
											.indexOf("<pa_average_petrol_wear_query_v_2_1>"),
									input_xml
											.lastIndexOf("</pa_average_petrol_wear_query_v_2_1>"))
							+ "</pa_average_petrol_wear_query_v_2_1>";
				}
				if (input_xml.contains("pa_last_odometer_v_2_1")) {
					tt = input_xml.substring(
							input_xml.indexOf("<pa_last_odometer_v_2_1>"),
							input_xml.indexOf("</pa_last_odometer_v_2_1>"))
							+ "</pa_last_odometer_v_2_1>";
				}
				if (input_xml.contains("pa_add_fuel_consumption_record_v_2_1")) {
					tt = input_xml
							.substring(
									input_xml
											.indexOf("<pa_add_fuel_consumption_record_v_2_1>"),
									input_xml
											.indexOf("</pa_add_fuel_consumption_record_v_2_1>"))
							+ "</pa_add_fuel_consumption_record_v_2_1>";
				}
				String doc = head + tt + "</eml>";
				InputSource is = new InputSource(new StringReader(doc));
				// 解析文档
				xr.parse(is);
			}
			if (input_xml.contains("<pa_weather_v_2_1>")) {
				paWeatherHandler = new PaWeatherHandler();
				xr.setContentHandler(paWeatherHandler);
				String tt = head
						+ input_xml.substring(
								input_xml.indexOf("<pa_weather_v_2_1>"),
								input_xml.indexOf("</pa_weather_v_2_1>"))
						+ "</pa_weather_v_2_1></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);
			}
			if (input_xml.contains("pa_helpdriver_new_activity_v_2_3")) {
				lastActivityHandler = new LastActivityHandler();
				xr.setContentHandler(lastActivityHandler);
				String tt = head
						+ input_xml
								.substring(
										input_xml
												.indexOf("<pa_helpdriver_new_activity_v_2_3>"),
										input_xml
												.indexOf("</pa_helpdriver_new_activity_v_2_3>"))
						+ "</pa_helpdriver_new_activity_v_2_3></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);
			}
			if (input_xml.contains("pa_helpdriver_call_gift_v_2_3")) {
				callForPresentParser = new CallForPresentParser();
				xr.setContentHandler(callForPresentParser);
				String tt = head
						+ input_xml.substring(
								input_xml
										.indexOf("<pa_helpdriver_call_gift_v_2_3>"),
								input_xml
										.indexOf("</pa_helpdriver_call_gift_v_2_3>"))
						+ "</pa_helpdriver_call_gift_v_2_3></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				// 解析文档
				xr.parse(is);
			}
			// The branches from here on follow the same cut, wrap and parse steps, each with its
			// own new handler.
			if(input_xml.contains("pa_delete_petrol_wear_detail_v_2_1")){
				delOilRecoredHandler = new DelOilRecoredHandler();
				xr.setContentHandler(delOilRecoredHandler);
				String tt = head + input_xml.substring(input_xml.indexOf("<pa_delete_petrol_wear_detail_v_2_1>"),input_xml.indexOf("</pa_delete_petrol_wear_detail_v_2_1>")) + "</pa_delete_petrol_wear_detail_v_2_1></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				xr.parse(is);
			}
			if(input_xml.contains("<pa_fuel_consumption_record_query_v_2_1>")){
				oilRecoredHandler = new OilRecoredHandler();
				xr.setContentHandler(oilRecoredHandler);
				String tt = head + input_xml.substring(input_xml.indexOf("<pa_fuel_consumption_record_query_v_2_1>"),input_xml.indexOf("</pa_fuel_consumption_record_query_v_2_1>")) + "</pa_fuel_consumption_record_query_v_2_1></eml>";
				InputSource is = new InputSource(new StringReader(tt));
				xr.parse(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
