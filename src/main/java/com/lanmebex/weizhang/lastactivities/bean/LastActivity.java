/*
 * Serializable holder of five strings, i, n, t, d and ty, each starting empty. SinglePresent adds
 * a sixth field, and the declared serialVersionUID stops the runtime from deriving one from the
 * class shape.
 */
package com.lanmebex.weizhang.lastactivities.bean;

import java.io.Serializable;

/**
 * 最新活动的一项
 */
public class LastActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String i = "";
	private String n = "";
	private String t = "";
	private String d = "";
	private String ty = "";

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
}
