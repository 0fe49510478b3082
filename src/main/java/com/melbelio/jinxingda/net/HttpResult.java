/*
 * Carries a response status code and body text, with constants 200 and -1.
 */
package com.melbelio.jinxingda.net;

public class HttpResult {

    public static final int HTTP_OK = 200;
    public static final int HTTP_EXCEPTION = -1;
    /**
     * 返回状态码
     */
    public int statusCode;

    /**
     * 返回内容
     */
    public String content;

}
