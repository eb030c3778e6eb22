/*
 * Holds one article entry as public Strings. toString prints only Id, Title, Description and
 * ImgUrl, leaving out ReadCounts, PubTime and Contents.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

public class Financevo implements Serializable{
	public String Id;
	public String Title;// 标题
	public String Description;// 摘要
	public String ReadCounts;// 阅读数
	public String ImgUrl;// 封面
	public String PubTime;// 发表时间
	public String Contents;// 内容

	@Override
	public String toString() {
		return "Financevo [Id=" + Id + ", Title=" + Title + ", Description=" + Description + ", ImgUrl=" + ImgUrl + "]";
	}

}
