/*
 * Groups brand entries under a shared first word, holding that heading and its list of PinPaiInfo
 * items.
 */
package com.dalrivia.didi.bean;

import java.util.List;

/*
 * 商品品牌实体类
 * 
 */
public class PinPaiParent {
	private String firstWord;
	private List<PinPaiInfo> pinpaiList;

	public String getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(String firstWord) {
		this.firstWord = firstWord;
	}

	public List<PinPaiInfo> getPinpaiList() {
		return pinpaiList;
	}

	public void setPinpaiList(List<PinPaiInfo> pinpaiList) {
		this.pinpaiList = pinpaiList;
	}

}
