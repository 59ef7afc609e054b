/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 이 프로젝트가 부르는 멤버만, 암호 처리는 Bouncy Castle 에 맡긴다.
 *  - "SEED/CBC/PKCS5" (기본): 암호문의 첫 블록에 IV 를 싣는다 (주어진 IV, 없으면 새 난수 IV).
 *    복호화는 키만으로 초기화하고 IV 는 암호문의 첫 블록에서 읽는다.
 *  - "RSA": PKCS#1 v1.5, 개인키로 복호화.
 *  encryptUpdate/decryptUpdate 는 메시지 전체를 받아 결과 전체를 돌려주고, 실패하면 null 과 getErrorMsg().
 */
package signgate.crypto.util;

import java.security.Key;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CipherUtil {
    private static final Provider BC = new BouncyCastleProvider();
    private static final int BLOCK_SIZE = 16;

    private String algorithm;
    private Key key = null;
    private byte[] iv = null;
    private String errorMsg = null;

    public CipherUtil() {
        this("SEED/CBC/PKCS5");
    }

    public CipherUtil(String algorithm) {
        this.algorithm = algorithm;
    }

    /* 암호화와 복호화는 같은 키를 쓰고, IV 만 암호화 쪽에서 정한다 */
    public boolean encryptInit(byte[] key, byte[] iv) {
        this.iv = iv;
        return decryptInit(key);
    }

    public boolean decryptInit(byte[] key) {
        if (key == null) {
            errorMsg = "키값이 전달되지 않았습니다.";
            return false;
        }
        this.key = new SecretKeySpec(key, algorithm.split("/")[0]);
        return true;
    }

    public boolean decryptInit(PrivateKey key) {
        this.key = key;
        return true;
    }

    public byte[] encryptUpdate(byte[] data) {
        try {
            byte[] ivBytes = iv;
            if (ivBytes == null) {
                ivBytes = new byte[BLOCK_SIZE];
                new SecureRandom().nextBytes(ivBytes);
            }
            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = new byte[BLOCK_SIZE + encrypted.length];
            System.arraycopy(ivBytes, 0, result, 0, BLOCK_SIZE);
            System.arraycopy(encrypted, 0, result, BLOCK_SIZE, encrypted.length);
            return result;
        } catch (Exception e) {
            errorMsg = "암호화에 실패했습니다. : " + e;
            return null;
        }
    }

    public byte[] decryptUpdate(byte[] data) {
        try {
            Cipher cipher = getCipher();
            if (isRSA()) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                return cipher.doFinal(data);
            }
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, BLOCK_SIZE));
            return cipher.doFinal(data, BLOCK_SIZE, data.length - BLOCK_SIZE);
        } catch (Exception e) {
            errorMsg = "복호화에 실패했습니다. : " + e;
            return null;
        }
    }

    public void encryptFinal() {
        doFinal();
    }

    public void doFinal() {
        key = null;
        iv = null;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    private boolean isRSA() {
        return algorithm.toUpperCase().startsWith("RSA");
    }

    private Cipher getCipher() throws Exception {
        return Cipher.getInstance(isRSA() ? "RSA/ECB/PKCS1Padding" : algorithm + "Padding", BC);
    }
}
