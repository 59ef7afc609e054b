/*
 * SignGATE(상용 PKI 툴킷) 의 signgate.javax.crypto 대용 stand-in: SEED/CBC/PKCS5 를 Bouncy Castle 에 넘긴다.
 * provider 이름의 provider 가 등록되어 있지 않으면 NoSuchProviderException.
 * IV 를 주지 않으므로 CBC 는 0 으로 채운 IV 를 쓴다 (IV 없이 암호화한 것은 IV 없이 복호화된다).
 */
package signgate.javax.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Cipher {
    public static final int ENCRYPT_MODE = javax.crypto.Cipher.ENCRYPT_MODE;
    public static final int DECRYPT_MODE = javax.crypto.Cipher.DECRYPT_MODE;

    private static final Provider BC = new BouncyCastleProvider();

    private javax.crypto.Cipher cipher;

    private Cipher(javax.crypto.Cipher cipher) {
        this.cipher = cipher;
    }

    public static Cipher getInstance(String transformation, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        if (Security.getProvider(provider) == null) throw new NoSuchProviderException(provider);
        try {
            return new Cipher(javax.crypto.Cipher.getInstance(transformation + "Padding", BC));
        } catch (javax.crypto.NoSuchPaddingException e) {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    public void init(int mode, SecretKey key) throws InvalidKeyException {
        try {
            cipher.init(mode, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException(e);
        }
    }

    public byte[] update(byte[] input, int offset, int length) {
        byte[] output = cipher.update(input, offset, length);
        return output == null ? new byte[0] : output;
    }

    public byte[] doFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
        try {
            return cipher.doFinal(input, offset, length);
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (javax.crypto.BadPaddingException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }
}
