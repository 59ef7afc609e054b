/*
 * JCE provider "DeGuard" 대용 stand-in (원래의 DeGuard 는 구할 수 없다): BlockFileCipher 가 쓰는
 * SecretKeyFactory SEED 와 Cipher SEED/CBC/PKCS5 만 제공하고, 암호 처리는 Bouncy Castle 에 넘긴다.
 * IV 가 주어지지 않으면 CBC 는 0 으로 채운 IV 를 쓴다.
 * JCE provider 를 설치하듯 stubs/deguard.security 를 -Djava.security.properties 로 넘겨 등록한다.
 */
package deguard.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DeGuard extends Provider {
    private static final Provider BC = new BouncyCastleProvider();

    public DeGuard() {
        super("DeGuard", "1.0", "DeGuard JCE provider stand-in (SEED, Bouncy Castle)");
        put("SecretKeyFactory.SEED", SeedKeyFactory.class.getName());
        put("Cipher.SEED/CBC/PKCS5", SeedCipher.class.getName());
    }

    public static class SeedKeyFactory extends SecretKeyFactorySpi {
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            if (!(keySpec instanceof SecretKeySpec)) throw new InvalidKeySpecException("SecretKeySpec 이 아닙니다.");
            return (SecretKeySpec) keySpec;
        }

        protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("지원하지 않습니다.");
        }

        protected SecretKey engineTranslateKey(SecretKey key) {
            return key;
        }
    }

    public static class SeedCipher extends CipherSpi {
        private Cipher cipher;

        public SeedCipher() throws GeneralSecurityException {
            cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
        }

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException(mode);
        }

        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            throw new NoSuchPaddingException(padding);
        }

        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                engineInit(mode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(mode, key, params != null ? params : new IvParameterSpec(new byte[cipher.getBlockSize()]), random);
        }

        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(mode, key, params, random);
        }

        protected byte[] engineUpdate(byte[] input, int offset, int length) {
            return cipher.update(input, offset, length);
        }

        protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws ShortBufferException {
            return cipher.update(input, offset, length, output, outputOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int offset, int length)
            throws IllegalBlockSizeException, BadPaddingException {
            return input == null ? cipher.doFinal() : cipher.doFinal(input, offset, length);
        }

        protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, length, output, outputOffset);
        }
    }
}
