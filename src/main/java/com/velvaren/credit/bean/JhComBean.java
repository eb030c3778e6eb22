package com.velvaren.credit.bean;

/**
 * Status of a data-query task (api/xindai/jhsj/...): the Result, Msg and ReturnValue envelope
 * around the task's phase. Payload keys are lower case as the server sends them:
 * {"Result":1,"Msg":"","errorCode":"0000","ReturnValue":{"phase":"LOGIN","phase_status":"WAIT_CODE",
 * "description":"","input":{"type":"sms","value":"","qrcodeUrl":""}}}
 */
public class JhComBean {

    private int Result;
    private String Msg;
    /**
     * Null when the response has no ReturnValue; callers read it only after Result is 1.
     */
    private ReturnValueBean ReturnValue;

    public int getResult() {
        return Result;
    }

    public String getMsg() {
        return Msg;
    }

    public ReturnValueBean getReturnValue() {
        return ReturnValue;
    }

    /**
     * phase is LOGIN, RECEIVE or DONE; phase_status is WAIT_CODE, DOING, DONE_SUCC, DONE_FAIL or
     * DONE_TIMEOUT.
     */
    public static class ReturnValueBean {
        private String phase;
        private String phase_status;
        private String description;
        /**
         * What the task waits for while phase_status is WAIT_CODE.
         */
        private InputBean input;

        public String getPhase() {
            return phase;
        }

        public String getPhase_status() {
            return phase_status;
        }

        public String getDescription() {
            return description;
        }

        public InputBean getInput() {
            return input;
        }

        /**
         * type "sms" asks for an SMS code; otherwise value is the URL of a captcha or QR image.
         */
        public static class InputBean {
            private String type;
            private String value;
            private String qrcodeUrl;

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }

            public String getQrcodeUrl() {
                return qrcodeUrl;
            }
        }
    }
}
