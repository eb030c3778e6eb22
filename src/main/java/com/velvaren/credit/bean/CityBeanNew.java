package com.velvaren.credit.bean;

/**
 * One area of assets/area.json (a top-level JSON array):
 * {"id":110000,"area":"北京市","grade":1,"pid":0}. grade 1 is a province, grade 2 a city (for a
 * municipality, one of its districts); pid is the id of the province a city belongs to (0 for a
 * province).
 */
public class CityBeanNew {

    private int id;
    private String area;
    private int grade;
    private int pid;

    public int getId() {
        return id;
    }

    public String getArea() {
        return area;
    }

    public int getGrade() {
        return grade;
    }

    public int getPid() {
        return pid;
    }
}
