/*
 * Parses the violation-query city list with WeatherCitiesHandler's logic unchanged; getList
 * returns the same live list that getCitiesList builds.
 */
package com.lanmebex.weizhang.breakrules.parser;

import com.lanmebex.weizhang.city.bean.CityBean;
import com.lanmebex.weizhang.parser.WeatherCitiesHandler;

import java.util.List;

/**
 * 违章查询的城市列表，与洗车指数城市列表格式相同
 */
public class BreakRuleCityHandler extends WeatherCitiesHandler {

	public List<CityBean> getList() {
		return getCitiesList();
	}
}
