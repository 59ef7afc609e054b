/*
 * SignGATE(상용 PKI 툴킷) 의 JCA provider 대용 stand-in: 이름 "SignGATE",
 * Signature SHA1withRSA 를 Bouncy Castle 의 구현에 넘긴다.
 */
package signgate.provider;

import java.security.Provider;
import java.security.Security;

public class SignGATE extends Provider {
    public SignGATE() {
        super("SignGATE", "1.0", "SignGATE provider stand-in (Bouncy Castle)");
        put("Signature.SHA1withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
    }

    /* 한 번만 등록한다 */
    public static synchronized void addProvider() {
        if (Security.getProvider("SignGATE") == null) {
            Security.addProvider(new SignGATE());
        }
    }
}
