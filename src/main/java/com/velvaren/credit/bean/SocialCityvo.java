package com.velvaren.credit.bean;

/**
 * A city offering social security or housing fund queries (api/xindai/jhsj/GetCityList item
 * {"area_code":"","city_name":""}).
 */
public class SocialCityvo {

    private String area_code;
    private String city_name;

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
