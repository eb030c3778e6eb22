/*
 * Carries a reduced user record as public String fields plus one Boolean flag, read and written
 * directly without accessors.
 */
package com.velvaren.credit.bean;

public class Uservo {

    public String Id;
    public String Name;
    public String Mobile;
    public String Email;
    public String IdCard;
    public String RealityName;
    public String Sex;
    public String Birthday;
    public String Types;
    public String TempPassWord;
    public Boolean IsShowUrl;

}
