package com.lanmebex.weizhang.assistant.comsumption.parser;

/**
 * 解析 pa_fuel_consumption_record_query_v_2_1 段(加油记录的油量 oil、里程 mileage)
 */
public class OilRecoredHandler extends LookUpHandler {
}
