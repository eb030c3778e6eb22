package com.velvaren.credit.view;

/**
 * A row of the sorted city list: the city's name and id, its pinyin, and the upper-case letter
 * it is filed under (null when its pinyin does not start with a letter).
 */
public class CitySortModel {

    private String name;
    private String cityID;
    private String pinyin;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
