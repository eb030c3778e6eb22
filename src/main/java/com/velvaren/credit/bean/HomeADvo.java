/*
 * Holds noticeType, img and noticeData as public Strings. They can be set one by one after the
 * no-argument constructor or all at once through the three-argument constructor.
 */
package com.velvaren.credit.bean;

public class HomeADvo {
	public String noticeType;
	public String img;
	public String noticeData;

	@Override
	public String toString() {
		return "HomeADvo [noticeType=" + noticeType + ", img=" + img + ", noticeData=" + noticeData + "]";
	}

	public HomeADvo(){
		
	}

    public HomeADvo(String noticeType, String img, String noticeData) {
        this.noticeType = noticeType;
        this.img = img;
        this.noticeData = noticeData;
    }
}
