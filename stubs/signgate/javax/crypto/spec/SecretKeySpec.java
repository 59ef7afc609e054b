/*
 * SignGATE(상용 PKI 툴킷) 의 signgate.javax.crypto 대용 stand-in: 바이트로 주어진 대칭키.
 */
package signgate.javax.crypto.spec;

import signgate.javax.crypto.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {
    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }
}
