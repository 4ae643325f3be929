// Stand-in for the Baidu search SDK's PoiCitySearchOption: a keyword search within a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city, keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** The page of results wanted: ten to a page, the first numbered 0. */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
