/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 이 프로젝트가 부르는 멤버만, JDK 와 Bouncy Castle 로 처리한다.
 *  - CertUtil(String): 인증서 파일 경로 (DER 또는 PEM) 또는 PEM 문자열. 읽지 못하면 getErrorMsg() 에 남긴다.
 *  - isValid: 유효기간 안이고 crlDir 의 어느 CRL 파일에도 폐지되지 않았을 때 true.
 *  - isValidUser: subjectAltName 의 otherName 1.2.410.200004.10.1.1 이
 *    SEQUENCE { UTF8String realName, OCTET STRING vid } 이고, realName = name, vid = SHA-256(idn || random) 일 때 true.
 */
package signgate.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;

public class CertUtil {
    private static final ASN1ObjectIdentifier VID_OID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

    private X509Certificate cert = null;
    private String errorMsg = null;

    public CertUtil(String certFileOrPem) {
        try {
            File file = new File(certFileOrPem);
            cert = parse(file.isFile() ? FileUtil.readBytesFromFileName(certFileOrPem) : certFileOrPem.getBytes());
        } catch (Exception e) {
            errorMsg = "인증서를 읽을 수 없습니다. : " + e.getMessage();
        }
    }

    public CertUtil(byte[] certBytes) throws CertificateException {
        cert = parse(certBytes);
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public String getSubjectDN() {
        return cert.getSubjectX500Principal().getName();
    }

    public String getSerialNumber() {
        return cert.getSerialNumber().toString();
    }

    public String derToPem() throws CertificateException {
        if (cert == null) throw new CertificateException(errorMsg);
        return "-----BEGIN CERTIFICATE-----\n" + Base64Util.encode(cert.getEncoded(), true) + "\n-----END CERTIFICATE-----\n";
    }

    public boolean isValid(String crlDir, int option) {
        try {
            cert.checkValidity();
            File[] crls = new File(crlDir).listFiles();
            if (crls == null) return true;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (File crl : crls) {
                try (InputStream in = new FileInputStream(crl)) {
                    if (cf.generateCRL(in).isRevoked(cert)) {
                        errorMsg = "폐지된 인증서입니다. : " + crl.getName();
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            errorMsg = "인증서 유효성 검증에 실패했습니다. : " + e.getMessage();
            return false;
        }
    }

    public boolean isValidUser(String idn, byte[] random, String name) {
        try {
            byte[] ext = cert.getExtensionValue("2.5.29.17");
            if (ext != null) {
                for (GeneralName gn : GeneralNames.getInstance(ASN1OctetString.getInstance(ext).getOctets()).getNames()) {
                    if (gn.getTagNo() != GeneralName.otherName) continue;
                    OtherName other = OtherName.getInstance(gn.getName());
                    if (!VID_OID.equals(other.getTypeID())) continue;
                    ASN1Sequence value = ASN1Sequence.getInstance(other.getValue());
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update(idn.getBytes());
                    md.update(random);
                    return ASN1UTF8String.getInstance(value.getObjectAt(0)).getString().equals(name)
                        && MessageDigest.isEqual(ASN1OctetString.getInstance(value.getObjectAt(1)).getOctets(), md.digest());
                }
            }
            errorMsg = "인증서에 본인확인 정보가 없습니다.";
        } catch (Exception e) {
            errorMsg = "본인확인에 실패했습니다. : " + e.getMessage();
        }
        return false;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    private static X509Certificate parse(byte[] certBytes) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBytes));
    }
}
