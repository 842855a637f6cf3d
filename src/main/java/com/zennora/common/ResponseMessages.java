/*
 * Holds the numeric result codes and the matching message strings that the manager passes to
 * callbacks. Codes 1000 and 1001 report success and the 94xx codes report failure. Each message is
 * wrapped by toJsonMessage as a one-field JSON object of the form {"message":"..."}.
 */
package com.zennora.common;

public class ResponseMessages {

    public static int successCode = 1000;

    public static int stopSuccessCode = 1001;

    public static int invalidArgumentCode = 9400;

    public static int inProgressCode = 9402;

    public static int closedCode = 9403;

    public static int errorCode = 9405;

    public static String successMessage = toJsonMessage("success");

    public static String stopSuccessMessage = toJsonMessage("stop success");

    public static String emptyParamsMessage = toJsonMessage("Parameters can not be empty");

    public static String inProgressMessage = toJsonMessage("It is progressing");

    public static String closedMessage = toJsonMessage("It is closed");

    public static String noContextMessage = toJsonMessage("Context is null");

    private static String toJsonMessage(String message){
        return "{" + "\"message\":" + "\"" + message + "\"" + "}";
    }
}
