/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: java.security.Signature 로 서명/검증한다.
 * 서명키는 KeyUtil, 검증용 인증서는 CertUtil 로 읽는다.
 */
package signgate.crypto.util;

import java.security.Signature;
import java.security.SignatureException;

public class SignUtil {
    private String algorithm;
    private Signature sign = null;

    public SignUtil(String algorithm) {
        this.algorithm = algorithm;
    }

    public void signInit(byte[] encKey, String password) throws Exception {
        sign = Signature.getInstance(algorithm);
        sign.initSign(new KeyUtil(encKey).getPrivateKey(password));
    }

    public void signUpdate(byte[] data) throws SignatureException {
        sign.update(data);
    }

    public byte[] signFinal() throws SignatureException {
        return sign.sign();
    }

    public void verifyInit(byte[] certBytes) throws Exception {
        sign = Signature.getInstance(algorithm);
        sign.initVerify(new CertUtil(certBytes).getPublicKey());
    }

    public void verifyUpdate(byte[] data) throws SignatureException {
        sign.update(data);
    }

    public boolean verifyFinal(byte[] signature) throws SignatureException {
        return sign.verify(signature);
    }
}
