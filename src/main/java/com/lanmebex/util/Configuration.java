/*
 * Builds the server addresses once, when the class is first loaded, from the lanmebex.server
 * system property or the local default. Setting that property after the class has loaded changes
 * none of these strings.
 */
package com.lanmebex.util;

/**
 * 服务器地址配置。服务器根地址取系统属性 lanmebex.server，未设置时指向本机。
 * 调用方在各地址后追加 "&name=value"，所以每个地址都已带有 "?"。
 */
public class Configuration {
	// 客户端版本，服务器据此回答是否需要更新
	public static final String VERSION = "2.3";
	// 服务器根地址，图片地址为 ruby_domain + imagePath
	public static final String ruby_domain = System.getProperty("lanmebex.server", "http://127.0.0.1:18089/");
	// 综合接口
	public static final String API2_URL = ruby_domain + "api2?version=" + VERSION;
	// 违章查询表单
	public static final String BREAKRULE = ruby_domain + "breakrule?t=form";
	// 违章查询城市列表
	public static final String VIOLATION_GET_CITIES = ruby_domain + "breakrule_cities?t=violation";
	/**
	 * The same endpoint as VIOLATION_GET_CITIES; only the t parameter differs, so the server
	 * chooses the city list by that value.
	 */
	public static final String BREAKRULE_GET_CITIES = ruby_domain + "breakrule_cities?t=breakrule";
}
