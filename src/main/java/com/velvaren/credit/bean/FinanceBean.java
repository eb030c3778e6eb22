/*
 * Holds one page of Financevo entries together with its Page paging data.
 */
package com.velvaren.credit.bean;

import java.util.ArrayList;

public class FinanceBean {
	public ArrayList<Financevo> list;
	public Page paging;
}
