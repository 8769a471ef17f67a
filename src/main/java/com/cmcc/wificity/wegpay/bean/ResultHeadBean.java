/*
 * Serializable holder of a reply head's return code, server name and error message, filled by
 * HeadResultRequest through its setters. The three constants are the JSON keys HeadResultRequest
 * reads each field from, so changing one changes which key is parsed.
 */
package com.cmcc.wificity.wegpay.bean;

import java.io.Serializable;

public class ResultHeadBean implements Serializable {

    private static final long serialVersionUID = 6834472899929796121L;

    public static final String RETURNCODE = "returnCode";
    public static final String SERVERNAME = "serverName";
    public static final String ERRORMSG = "errorMsg";

    private String returnCode;
    private String serverName;
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getServerName() {
        return serverName;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

}
