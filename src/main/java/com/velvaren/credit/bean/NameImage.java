package com.velvaren.credit.bean;

/**
 * A loan type shown in the loan grid and the type tags: its name, the loantype id sent to the
 * server, and the drawable shown beside the name.
 */
public class NameImage {

    public String name;
    public int type;
    public int imageRes;

    public NameImage(String name, int type, int imageRes) {
        this.name = name;
        this.type = type;
        this.imageRes = imageRes;
    }
}
