package com.velvaren.credit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One scene-loan entry of /json/LinkLoanProduct.json (a plain JSON array, no envelope):
 * {"name":"","attr":"","rate":"","quota":"","img":"","remark":"","link":"","list":[ListEntity...]}.
 * All values are strings; list holds the products behind the entry.
 */
public class LoanProductvo {

    private String name;
    private String attr;
    private String rate;
    private String quota;
    private String img;
    private String remark;
    private String link;
    private List<ListEntity> list;

    public String getName() {
        return name;
    }

    public String getAttr() {
        return attr;
    }

    public String getRate() {
        return rate;
    }

    public String getQuota() {
        return quota;
    }

    public String getImg() {
        return img;
    }

    public String getRemark() {
        return remark;
    }

    public String getLink() {
        return link;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One product, with the same seven string keys as the outer entry. Serializable, because a
     * list of them is passed to HomeHotActivity in an Intent.
     */
    public static class ListEntity implements Serializable {
        private String name;
        private String attr;
        private String rate;
        private String quota;
        private String img;
        private String remark;
        private String link;

        public ListEntity(String name, String attr, String rate, String quota, String img,
                          String remark, String link) {
            this.name = name;
            this.attr = attr;
            this.rate = rate;
            this.quota = quota;
            this.img = img;
            this.remark = remark;
            this.link = link;
        }

        public String getName() {
            return name;
        }

        public String getAttr() {
            return attr;
        }

        public String getRate() {
            return rate;
        }

        public String getQuota() {
            return quota;
        }

        public String getImg() {
            return img;
        }

        public String getRemark() {
            return remark;
        }

        public String getLink() {
            return link;
        }
    }
}
