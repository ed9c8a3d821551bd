/*
 * Serializable holder of four strings, each starting empty. WeatherCitiesHandler fills one field
 * per child element of a c element, and being Serializable lets CarTypeAct receive a list of these
 * as an Intent extra.
 */
package com.lanmebex.weizhang.city.bean;

import java.io.Serializable;

/**
 * 城市
 */
public class CityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String name = "";
	private String py = "";
	private String a_c = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getA_c() {
		return a_c;
	}

	public void setA_c(String a_c) {
		this.a_c = a_c;
	}
}
