package com.lanmebex.util;

/**
 * 城市列表的类型
 */
public class CitiesConst {
	// 洗车指数的城市
	public static final String paWeatherCity = "pa_weather_city";
}
