/*
 * Holds one vehicle's saved query values as strings, with a plain getter and setter for each
 * field. Every field starts as an empty string, so a field never set reads as "" rather than null.
 */
package com.lanmebex.weizhang.breakrules.bean;

/**
 * 保存的一辆车的违章查询条件
 */
public class BreakRuleFormBean {
	/**
	 * Default "", as for every field of this class.
	 */
	private String _id = "";
	private String car_type = "";
	private String car_card_pre = "";
	private String car_card_pre_name = "";
	private String car_card_num = "";
	private String car_engine_num = "";
	private String car_vin = "";
	private String car_file_no = "";
	private String car_frame_no = "";
	private String city_id = "";
	private String city_name = "";

	/**
	 * Accessors only read and write the field; nothing is checked or converted.
	 */
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_card_pre() {
		return car_card_pre;
	}

	public void setCar_card_pre(String car_card_pre) {
		this.car_card_pre = car_card_pre;
	}

	public String getCar_card_pre_name() {
		return car_card_pre_name;
	}

	public void setCar_card_pre_name(String car_card_pre_name) {
		this.car_card_pre_name = car_card_pre_name;
	}

	public String getCar_card_num() {
		return car_card_num;
	}

	public void setCar_card_num(String car_card_num) {
		this.car_card_num = car_card_num;
	}

	public String getCar_engine_num() {
		return car_engine_num;
	}

	public void setCar_engine_num(String car_engine_num) {
		this.car_engine_num = car_engine_num;
	}

	public String getCar_vin() {
		return car_vin;
	}

	public void setCar_vin(String car_vin) {
		this.car_vin = car_vin;
	}

	public String getCar_file_no() {
		return car_file_no;
	}

	public void setCar_file_no(String car_file_no) {
		this.car_file_no = car_file_no;
	}

	public String getCar_frame_no() {
		return car_frame_no;
	}

	public void setCar_frame_no(String car_frame_no) {
		this.car_frame_no = car_frame_no;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
