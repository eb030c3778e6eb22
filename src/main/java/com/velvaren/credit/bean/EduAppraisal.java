package com.velvaren.credit.bean;

/**
 * One entry of /json/xinDaiAppEdu.json (a plain JSON array, no envelope):
 * {"name":"","link":"","img":""}; img is the icon shown in the grid.
 */
public class EduAppraisal {

    private String name;
    private String link;
    private String img;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImg() {
        return img;
    }
}
