/*
 * Stand-in for the Polyv video SDK's SDKUtil (used by the SDK's own log/PolyvTestEvent).
 */
package com.easefun.polyvsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SDKUtil {

    /** The exception's class, message and stack trace as one string, cut to maxLength unless it is negative. */
    public static String getExceptionFullMessage(Throwable e, int maxLength) {
        StringWriter out = new StringWriter();
        if (e == null) {
            out.write("null");
        } else {
            e.printStackTrace(new PrintWriter(out, true));
        }
        String s = out.toString();
        return maxLength >= 0 && s.length() > maxLength ? s.substring(0, maxLength) : s;
    }
}
