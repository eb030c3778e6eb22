/*
 * Holds a reply that describes how a user can log in to one bank. A result code, message and error
 * code wrap a ReturnValueBean with the bank's short code, its name and a list of LoginTypesBean
 * entries. Each entry pairs a login type and target with the labels, hint texts and
 * regular-expression strings a screen can show and match against the username and password, plus a
 * numeric cmd_id. Field names use the same snake_case as the reply's keys, so a reader that
 * matches keys to field names can fill them directly.
 */
package com.velvaren.credit.bean;

import java.util.List;

public class CreditWayBean {

    /**
     * Result : 0
     * Msg :
     * ReturnValue : {"bank_abbr":"BCCB","bank_name":"北京银行","login_types":[{"login_type":"02","login_target":"0","login_target_name":"预留手机号","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"预留手机号", "password_desc":"服务密码","password_regex":"^\\d{6}$","password_tips":"若未设置过服务密码，请拨打北京银行客服95526修改服务密码","cmd_id":21022},{"login_type":"02","login_target":"1","login_target_name":"短信验证码","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"""短信验证码"预留手机号","password_desc":"短信验证码","password_regex":"^\\d{6}$","password_tips":"短信验证码","cmd_id":21028},{"login_type":"08","login_target":"a","login_target_name":"一级模式","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"预留手机号","password_desc":"服务密码","password_regex":"^\\d{6}$","password_tips":"若未设置过服务密码，请拨打北京银行客服95526修改服务密码","cmd_id":21056}]}
     * errorCode :
     */

    private int Result;
    /**
     * Result is a primitive int and reads 0 when never set. Msg, ReturnValue and errorCode read
     * null.
     */
    private String Msg;
    private ReturnValueBean ReturnValue;
    private String errorCode;

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public ReturnValueBean getReturnValue() {
        return ReturnValue;
    }

    /**
     * Stores the reference as given, so callers reading getReturnValue().getLogin_types() must
     * allow for a null ReturnValue.
     */
    public void setReturnValue(ReturnValueBean ReturnValue) {
        this.ReturnValue = ReturnValue;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Per-bank payload. The login_types list keeps exactly the order in which it was set.
     */
    public static class ReturnValueBean {
        /**
         * bank_abbr : BCCB
         * bank_name : 北京银行
         * login_types : [{"login_type":"02","login_target":"0","login_target_name":"预留手机号","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"预留手机号","password_desc":"服务密码","password_regex":"^\\d{6}$","password_tips":"若未设置过服务密码，请拨打北京银行客服95526修改服务密码","cmd_id":21022},{"login_type":"02","login_target":"1","login_target_name":"短信验证码","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"预留手机号","password_desc":"短信验证码","password_regex":"^\\d{6}$","password_tips":"短信验证码","cmd_id":21028},{"login_type":"08","login_target":"a","login_target_name":"一级模式","username_desc":"手机号码","username_regex":"^1[34578]\\d{9}$","username_tips":"预留手机号","password_desc":"服务密码","password_regex":"^\\d{6}$","password_tips":"若未设置过服务密码，请拨打北京银行客服95526修改服务密码","cmd_id":21056}]
         */

        private String bank_abbr;
        /**
         * bank_abbr and bank_name are stored as plain text and are not checked against each other.
         */
        private String bank_name;
        /**
         * login_type : 02
         * login_target : 0
         * login_target_name : 预留手机号
         * username_desc : 手机号码
         * username_regex : ^1[34578]\d{9}$
         * username_tips : 预留手机号
         * password_desc : 服务密码
         * password_regex : ^\d{6}$
         * password_tips : 若未设置过服务密码，请拨打北京银行客服95526修改服务密码
         * cmd_id : 21022
         */

        private List<LoginTypesBean> login_types;

        public String getBank_abbr() {
            return bank_abbr;
        }

        public void setBank_abbr(String bank_abbr) {
            this.bank_abbr = bank_abbr;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public List<LoginTypesBean> getLogin_types() {
            return login_types;
        }

        /**
         * Keeps the given list itself, not a copy. Null and empty lists are both stored unchanged.
         */
        public void setLogin_types(List<LoginTypesBean> login_types) {
            this.login_types = login_types;
        }

        /**
         * One way to log in. username_regex and password_regex are held only as Strings and are
         * never compiled or applied here. A caller must pass them to java.util.regex.Pattern and
         * handle a PatternSyntaxException from a malformed expression.
         */
        public static class LoginTypesBean {
            /**
             * login_type and login_target are Strings, so a code such as "02" keeps its leading
             * zero. Converting it to int would turn it into 2.
             */
            private String login_type;
            private String login_target;
            private String login_target_name;
            private String username_desc;
            private String username_regex;
            private String username_tips;
            private String password_desc;
            private String password_regex;
            private String password_tips;
            /**
             * cmd_id is a primitive int, so a missing value reads 0.
             */
            private int cmd_id;

            public String getLogin_type() {
                return login_type;
            }

            public void setLogin_type(String login_type) {
                this.login_type = login_type;
            }

            public String getLogin_target() {
                return login_target;
            }

            public void setLogin_target(String login_target) {
                this.login_target = login_target;
            }

            public String getLogin_target_name() {
                return login_target_name;
            }

            public void setLogin_target_name(String login_target_name) {
                this.login_target_name = login_target_name;
            }

            public String getUsername_desc() {
                return username_desc;
            }

            public void setUsername_desc(String username_desc) {
                this.username_desc = username_desc;
            }

            public String getUsername_regex() {
                return username_regex;
            }

            public void setUsername_regex(String username_regex) {
                this.username_regex = username_regex;
            }

            public String getUsername_tips() {
                return username_tips;
            }

            public void setUsername_tips(String username_tips) {
                this.username_tips = username_tips;
            }

            public String getPassword_desc() {
                return password_desc;
            }

            public void setPassword_desc(String password_desc) {
                this.password_desc = password_desc;
            }

            public String getPassword_regex() {
                return password_regex;
            }

            public void setPassword_regex(String password_regex) {
                this.password_regex = password_regex;
            }

            public String getPassword_tips() {
                return password_tips;
            }

            public void setPassword_tips(String password_tips) {
                this.password_tips = password_tips;
            }

            /**
             * Returns the stored number unchanged. No mapping from cmd_id to any action exists in
             * this class.
             */
            public int getCmd_id() {
                return cmd_id;
            }

            public void setCmd_id(int cmd_id) {
                this.cmd_id = cmd_id;
            }
        }
    }
}
