/*
 * Holds one article's id, picture URL, title and url; the list adapter draws each row from
 * getTitle and getPic.
 */
package com.dalrivia.didi.bean;

/*
 * 文章实体类(保险百科、辅助定责)
 */
public class ArticleInfo {
	private String id;
	private String pic;
	private String title;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
