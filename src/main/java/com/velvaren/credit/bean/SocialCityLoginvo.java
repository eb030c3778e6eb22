/*
 * Describes one login form: a login_type and label plus a list of Fields. Each Fields entry gives
 * a label, name, example text, validation expression, input type and required flag, and, for
 * choices, a list of options key/value pairs. Fields and options are inner classes, not static
 * ones. Each instance keeps a hidden reference to its enclosing object and must be created through
 * one, as outer.new Fields().
 */
package com.velvaren.credit.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SocialCityLoginvo implements Serializable {

    public String login_type;
    public String label;
    /**
     * Starts as an empty list, so a new object's fields is never null until something assigns
     * null.
     */
    public List<Fields> fields = new ArrayList<SocialCityLoginvo.Fields>();

    @Override
    public String toString() {
        return "SocialCityLoginvo{" +
                "login_type='" + login_type + '\'' +
                ", label='" + label + '\'' +
                ", fields=" + fields +
                '}';
    }

    public class Fields implements Serializable {
        public String label;// 输入字段提示语，如："手机号码"
        public String name;// 输入字段名，如："phone"
        public String des;// 输入字段示例，如："13000000000"
        public String regular;// 字段输入验证正则表达式
        public String type;//类型: text | input | select
        public String required;// 是否是必填 yes | no
        public List<options> options = new ArrayList<SocialCityLoginvo.Fields.options>();

        /**
         * toString leaves out options, so logged output does not show the choice entries.
         */
        @Override
        public String toString() {
            return "Fields{" +
                    "label='" + label + '\'' +
                    ", name='" + name + '\'' +
                    ", des='" + des + '\'' +
                    ", regular='" + regular + '\'' +
                    ", type='" + type + '\'' +
                    ", required='" + required + '\'' +
                    '}';
        }

        public class options {
            public String value;// 选择项提示语，如："精通"
            public String key;// 选择项标识，如："11603"

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }
        }
    }
}
