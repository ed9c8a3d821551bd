package com.lanmebex.weizhang.assistant.violation.bean;

import com.lanmebex.weizhang.city.bean.CityBean;

import java.util.ArrayList;

/**
 * 违章查询表单的一项
 */
public class ViolationQueryBean {
	// 名称
	public String label = "";
	// 提示
	public String hint = "";
	// 类型 1:车辆类型 2:号牌 3:车牌号码 其它:文字
	public String flg = "";
	// 1:必填
	public String op = "";
	// 请求中对应的字段
	public String arg = "";
	// 验证码图片地址
	public String codeImage = "";
	// 选择项(id, name)
	public ArrayList<CityBean> children = new ArrayList<CityBean>();
}
