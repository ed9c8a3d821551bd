/*
 * Serializable holder for two strings and a list of SinglePresent entries; all three start
 * non-null (empty strings, empty list), and setBean stores the given list reference itself.
 */
package com.lanmebex.weizhang.callforpresent.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PresentGifts  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String a_c = "";
	
	private String a_t = "";
	
	private ArrayList<SinglePresent> bean = new ArrayList<SinglePresent>();
	 
 

	public String getA_c() {
		return a_c;
	}

	public void setA_c(String a_c) {
		this.a_c = a_c;
	}

	public String getA_t() {
		return a_t;
	}

	public void setA_t(String a_t) {
		this.a_t = a_t;
	}

	public ArrayList<SinglePresent> getBean() {
		return bean;
	}

	public void setBean(ArrayList<SinglePresent> bean) {
		this.bean = bean;
	}
 
}
