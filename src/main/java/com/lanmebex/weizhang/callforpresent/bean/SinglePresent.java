package com.lanmebex.weizhang.callforpresent.bean;

import java.io.Serializable;

/**
 * 来电有礼的一项礼品
 */
public class SinglePresent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String i = "";
	private String n = "";
	private String t = "";
	private String d = "";
	private String ty = "";
	private String p = "";

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}
}
