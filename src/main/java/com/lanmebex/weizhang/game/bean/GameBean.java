/*
 * Plain holder of four strings, id, name, image and desc, each starting empty, so a getter returns
 * null only after a setter is given null; unlike CityBean it is not Serializable.
 */
package com.lanmebex.weizhang.game.bean;

/**
 * 小游戏列表缓存的一项
 */
public class GameBean {
	private String id = "";
	private String name = "";
	private String image = "";
	private String desc = "";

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
