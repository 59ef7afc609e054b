/*
 * SignGATE(상용 PKI 툴킷) 의 signgate.javax.crypto 대용 stand-in: Cipher 가 던지는 예외.
 */
package signgate.javax.crypto;

import java.security.GeneralSecurityException;

public class IllegalBlockSizeException extends GeneralSecurityException {
    public IllegalBlockSizeException(String msg) {
        super(msg);
    }
}
