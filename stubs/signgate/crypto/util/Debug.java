/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 예외의 stack trace 를 문자열로 돌려준다.
 */
package signgate.crypto.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug {
    public String logException(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
