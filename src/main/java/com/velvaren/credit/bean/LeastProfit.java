/*
 * Stores img, username and money as public Strings, so money is text, not a number.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

public class LeastProfit implements Serializable{
	public String img;
	public String username;
	public String money;

}
