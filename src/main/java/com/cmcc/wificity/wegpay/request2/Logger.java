/*
 * Logging stub whose log method takes a tag and a message and outputs nothing.
 */
package com.cmcc.wificity.wegpay.request2;

public final class Logger {
    // 日志输出已关闭,不做任何处理
    public static void log(String tag,String msg){
        if (tag != null && !"".equals(tag) && msg != null && "".equals(msg)) {
        }
    }
}
