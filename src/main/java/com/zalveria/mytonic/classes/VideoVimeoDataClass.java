/*
 * Holds one video entry: title, desc, a numeric id, url, urlThumb and idContent. url is stored,
 * but this class has no getter for it.
 */
package com.zalveria.mytonic.classes;

public class VideoVimeoDataClass {

	String title;
	String desc;
	int id;
	String url;
	String urlThumb;
	String idContent;

	public VideoVimeoDataClass(String title, String desc, int id, String url, String urlThumb, String idContent) {
		this.title = title;
		this.desc = desc;
		this.id = id;
		this.url = url;
		this.urlThumb = urlThumb;
		this.idContent = idContent;
	}

	/**
	 * The five-argument form delegates with an empty idContent, so getIdContent returns "" rather
	 * than null for these entries.
	 */
	public VideoVimeoDataClass(String title, String desc, int id, String url, String urlThumb) {
		this(title, desc, id, url, urlThumb, "");
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getId() {
		return id;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public String getIdContent() {
		return idContent;
	}
}
