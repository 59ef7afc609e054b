/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 암호화된 개인키 (PKCS#8 EncryptedPrivateKeyInfo, DER;
 * openssl pkcs8 -topk8 -outform DER 이 쓰는 형식) 를 패스워드로 풀어 준다. 복호화는 Bouncy Castle (bcpkix).
 */
package signgate.crypto.util;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class KeyUtil {
    private static final Provider BC = new BouncyCastleProvider();

    private byte[] encryptedKey;

    public KeyUtil(String keyFile) throws IOException {
        this(FileUtil.readBytesFromFileName(keyFile));
    }

    public KeyUtil(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    /* 패스워드가 틀리면 예외를 던진다 */
    public PrivateKey getPrivateKey(String password) throws Exception {
        PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(encryptedKey);
        return new JcaPEMKeyConverter().getPrivateKey(
            info.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray())));
    }
}
