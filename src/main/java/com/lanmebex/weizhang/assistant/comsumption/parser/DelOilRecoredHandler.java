package com.lanmebex.weizhang.assistant.comsumption.parser;

/**
 * 解析 pa_delete_petrol_wear_detail_v_2_1 段(删除结果 flg)
 */
public class DelOilRecoredHandler extends LookUpHandler {
}
