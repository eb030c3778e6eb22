package com.velvaren.credit.bean;

/**
 * A city of the city list: its id (as text) and name.
 */
public class Cityinfo {

    private String id;
    private String city_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
