/*
 * SignGATE(상용 PKI 툴킷) 의 signgate.javax.crypto 대용 stand-in: SEED 키를 만든다.
 * provider 이름의 provider 가 등록되어 있지 않으면 NoSuchProviderException.
 */
package signgate.javax.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import signgate.javax.crypto.spec.SecretKeySpec;

public class SecretKeyFactory {
    private SecretKeyFactory() {
    }

    public static SecretKeyFactory getInstance(String algorithm, String provider)
        throws NoSuchAlgorithmException, NoSuchProviderException {
        if (Security.getProvider(provider) == null) throw new NoSuchProviderException(provider);
        if (!"SEED".equalsIgnoreCase(algorithm)) throw new NoSuchAlgorithmException(algorithm);
        return new SecretKeyFactory();
    }

    public SecretKey generateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        if (!(keySpec instanceof SecretKeySpec)) throw new InvalidKeySpecException("SecretKeySpec 이 아닙니다.");
        return (SecretKeySpec) keySpec;
    }
}
