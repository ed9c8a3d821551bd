/*
 * Holds the download address and checksum that StateBeanV2Handler fills while it parses the status
 * section. Both fields start as empty strings, so a field the response leaves out reads as ""
 * rather than null.
 */
package com.lanmebex.util;

import java.io.Serializable;

/**
 * 新版本安装包的地址和校验码
 */
public class StateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url = "";
	private String md5sum = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5sum() {
		return md5sum;
	}

	public void setMd5sum(String md5sum) {
		this.md5sum = md5sum;
	}
}
