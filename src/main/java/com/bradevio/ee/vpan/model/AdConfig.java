/*
 * Plain mutable holder for seven string settings: two word texts, a key and a secret each for
 * weibo and qq, and a url.
 */
package com.bradevio.ee.vpan.model;

public class AdConfig {
	/**
	 * The setters do no checking, so any field may hold null or an empty string, and every getter
	 * returns null until its setter has been called.
	 */
	private String wishwords;
	private String adwords;
	private String weibokey;
	private String qqkey;
	private String weibosecret;
	private String qqsecter;
	private String url;

	public String getWishwords() {
		return wishwords;
	}

	public void setWishwords(String wishwords) {
		this.wishwords = wishwords;
	}

	public String getAdwords() {
		return adwords;
	}

	public void setAdwords(String adwords) {
		this.adwords = adwords;
	}

	public String getWeibokey() {
		return weibokey;
	}

	public void setWeibokey(String weibokey) {
		this.weibokey = weibokey;
	}

	public String getQqkey() {
		return qqkey;
	}

	public void setQqkey(String qqkey) {
		this.qqkey = qqkey;
	}

	public String getWeibosecret() {
		return weibosecret;
	}

	public void setWeibosecret(String weibosecret) {
		this.weibosecret = weibosecret;
	}

	public String getQqsecter() {
		return qqsecter;
	}

	public void setQqsecter(String qqsecter) {
		this.qqsecter = qqsecter;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
