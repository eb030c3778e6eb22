/*
 * Holds four account values, all as Strings, so the limit, interest and current balance are text
 * that callers must parse before doing arithmetic.
 */
package com.velvaren.credit.bean;

import java.io.Serializable;

public class LoanPagevo implements Serializable{

	/**
	 * Fields are public and also have getters and setters, so code may read or change them either
	 * way with the same effect.
	 */
	public String userAccount;// 编码

	public String userLimit;// 额度

	public String userInterest;// 利息

	public String userMoney; // 账户当前金额

	public String getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public String getUserInterest() {
		return userInterest;
	}

	public void setUserInterest(String userInterest) {
		this.userInterest = userInterest;
	}

	public String getUserLimit() {
		return userLimit;
	}

	public void setUserLimit(String userLimit) {
		this.userLimit = userLimit;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
