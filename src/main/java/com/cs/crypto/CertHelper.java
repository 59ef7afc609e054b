/*
 * Parses one X.509 certificate from PEM text, raw bytes or a stream, and exposes its public key,
 * serial number and names. Every constructor ends in the stream constructor, which registers the
 * SignGATE provider if it is absent and uses that library's certificate factory. A parse failure
 * becomes a CertificateException with a fixed message, and other errors keep their own message.
 */
package com.cs.crypto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import signgate.crypto.util.FileUtil;
import signgate.crypto.x509.X509CertImpl;
import signgate.crypto.x509.X509CertificateFactory;
import signgate.provider.SignGATE;

public class CertHelper {
    
    public CertHelper(String b64str) throws CertificateException {
        // The PEM header and footer are passed to the Base64 reader that wraps the input; the
        // string is turned into bytes with the platform default charset.
        this(new signgate.crypto.x509.Base64InputStream(new ByteArrayInputStream(b64str.getBytes()),PEM_HEADER , PEM_FOOTER));
    }

    public CertHelper(byte[] certBytes) throws CertificateException {
        this(new signgate.crypto.x509.Base64InputStream(new ByteArrayInputStream(certBytes),PEM_HEADER,PEM_FOOTER));
    }
    
    public CertHelper(InputStream is) throws CertificateException  {
        // Registration is skipped when a provider named SignGATE is already installed in this JVM.
        if(Security.getProvider("SignGATE") == null){                   
            Security.addProvider(new SignGATE());
        }                
        X509CertificateFactory cf = new X509CertificateFactory();
        try {
            x509Cert = (X509CertImpl)cf.engineGenerateCertificate(is);
        }catch(CertificateException ce){        
            throw new CertificateException("알 수 없는 인증서 형식입니다.");
        }catch(Exception e) {
            throw new CertificateException(e.getMessage());
        }        
    }
        
    public PublicKey getPublicKey() {
        return x509Cert.getPublicKey();
    }
    
    public String getSerialNumber() {
        // The serial number is returned as decimal text, from BigInteger.toString.
        return x509Cert.getSerialNumber().toString();
    } 
    
    public String getIssuerDN(){
        return x509Cert.getIssuerDN().getName();
    }
    
    public String getSubjectDN(){
        return x509Cert.getSubjectDN().getName();
    }
    
    public X509Certificate getX509Certificate() {
        return x509Cert;
    }    
    
    /**
     * Sample run that reads PEM text from a fixed path and prints the subject DN; errors print
     * only their message.
     */
    public static void main(String[] args) throws Exception {
        try{
            String certText = FileUtil.readStringFromFileName("c://temp/cert.txt");
            CertHelper cu = new CertHelper(certText);              
            System.out.println(cu.getSubjectDN());
        } catch(Exception e) {
            System.out.println(e.getMessage());
        }
    }

    
    protected  X509Certificate  x509Cert = null ;
    protected  static final String PEM_HEADER="-----BEGIN CERTIFICATE-----";
    protected  static final String PEM_FOOTER="-----END CERTIFICATE-----";   
}
