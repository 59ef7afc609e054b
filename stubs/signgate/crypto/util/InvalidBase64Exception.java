/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: Base64Util.decode 가 던지는 예외.
 */
package signgate.crypto.util;

public class InvalidBase64Exception extends Exception {
    public InvalidBase64Exception(String msg) {
        super(msg);
    }
}
