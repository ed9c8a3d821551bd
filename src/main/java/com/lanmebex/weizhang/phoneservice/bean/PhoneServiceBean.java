/*
 * Holds four strings, id, name, phone and image, each starting empty, so none reads as null unless
 * a setter is passed null; it carries no logic and is not Serializable.
 */
package com.lanmebex.weizhang.phoneservice.bean;

/**
 * 电话服务的一项
 */
public class PhoneServiceBean {
	private String id = "";
	private String name = "";
	private String phone = "";
	private String image = "";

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
