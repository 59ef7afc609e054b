/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: JDK 의 X.509 CertificateFactory 로 읽어 X509CertImpl 로 돌려준다.
 */
package signgate.crypto.x509;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509CertificateFactory {
    public Certificate engineGenerateCertificate(InputStream is) throws CertificateException {
        return new X509CertImpl((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is));
    }
}
