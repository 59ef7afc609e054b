/*
 * Checks SignHelper signing and verification with the key, certificate and password file of the
 * sample server home, and CertHelper's reading of the server certificate. Each signing route (key
 * file path, key bytes with password, private key from CSServerCert) is verified by each verifying
 * route. Failures are checked through the message left in getErrorMsg.
 */
package com.cs.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cs.structs.CSServerCert;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import org.junit.Test;

import signgate.crypto.util.Base64Util;

public class SignHelperTest {
    /**
     * Relative paths, so the tests have to run from the project root.
     */
    static final String HOME = "stubs/home";
    static final String KEY_FILE = HOME + "/cert/signPri.key";
    static final String CERT_FILE = HOME + "/cert/signCert.der";
    static final String PASSWORD = "sample1234";     /* stubs/home/cert/passwd.key 에 암호화되어 있는 값 */
    static final byte[] MESSAGE = "전자서명 원문".getBytes();

    /* 서버 홈을 읽은 CSServerCert 의 개인키와 인증서가 짝이 맞고, 파일/바이트/키 객체 어느 쪽으로도 서명과 검증이 맞는다 */
    @Test
    public void signsAndVerifiesByFileBytesAndKey() throws Exception {
        CSServerCert server = CSServerCert.getInstance(HOME);
        byte[] keyBytes = Files.readAllBytes(Paths.get(KEY_FILE));
        byte[] certBytes = Files.readAllBytes(Paths.get(CERT_FILE));
        // 3 × 3 = 9 pairings, with new SignHelper objects each time, so no state carries over from
        // one pairing to the next.
        for (int signer = 0; signer < 3; signer++) {
            SignHelper sh = new SignHelper();
            if (signer == 0) sh.signInit(KEY_FILE, PASSWORD);
            if (signer == 1) sh.signInit(keyBytes, PASSWORD);
            if (signer == 2) sh.signInit(server.getPrivateKey());
            sh.signUpdate(MESSAGE);
            byte[] signature = sh.signFinal();
            for (int verifier = 0; verifier < 3; verifier++) {
                SignHelper vh = new SignHelper();
                if (verifier == 0) vh.verifyInit(CERT_FILE);
                if (verifier == 1) vh.verifyInit(certBytes);
                if (verifier == 2) vh.verifyInit(server.getPublicKey());
                vh.verifyUpdate(MESSAGE);
                assertTrue("signer " + signer + ", verifier " + verifier, vh.verifyFinal(signature));
            }
        }
    }

    @Test
    public void doSignAndDoVerifyAgreeAndAChangedMessageFails() throws Exception {
        byte[] keyBytes = Files.readAllBytes(Paths.get(KEY_FILE));
        byte[] certBytes = Files.readAllBytes(Paths.get(CERT_FILE));
        // doSign returns Base64 text, which is why the manual check below decodes it with
        // Base64Util before verifyFinal.
        String signature = SignHelper.doSign("SHA1withRSA", keyBytes, PASSWORD, MESSAGE);
        assertTrue(SignHelper.doVerify("SHA1withRSA", certBytes, MESSAGE, signature));
        assertFalse(SignHelper.doVerify("SHA1withRSA", certBytes, "변경된 원문".getBytes(), signature));

        // The same failure through the step-by-step API, to read the message that doVerify's
        // boolean does not carry.
        SignHelper vh = new SignHelper();
        vh.verifyInit(certBytes);
        vh.verifyUpdate("변경된 원문".getBytes());
        assertFalse(vh.verifyFinal(Base64Util.decode(signature)));
        assertEquals("서명 검증에 실패했습니다. 원문이 일치하는지 확인해 주십시요.", vh.getErrorMsg());
    }

    /* ECDSA 계열은 검증도 서명처럼 EC 전용 provider 를 찾는다 (이 stand-in 에는 없다) */
    @Test
    public void ecdsaVerifyAsksForTheProviderThatSignAsksFor() throws Exception {
        CSServerCert server = CSServerCert.getInstance(HOME);
        // signInit with an ECDSA algorithm throws NoSuchProviderException here. The loop then
        // expects verifyInit, by certificate bytes and by public key, to throw the same exception
        // with the same message, showing that both sides ask for one provider.
        SignHelper sh = new SignHelper("SHA1withECDSA");
        try {
            sh.signInit(server.getPrivateKey());
            fail();
        } catch (NoSuchProviderException e) {
        }
        for (int verifier = 0; verifier < 2; verifier++) {
            SignHelper vh = new SignHelper("SHA1withECDSA");
            try {
                if (verifier == 0) vh.verifyInit(Files.readAllBytes(Paths.get(CERT_FILE)));
                if (verifier == 1) vh.verifyInit(server.getPublicKey());
                fail();
            } catch (NoSuchProviderException e) {
                assertEquals(sh.getErrorMsg(), vh.getErrorMsg());
            }
        }
    }

    @Test
    public void aWrongPasswordFailsWithItsMessage() throws Exception {
        SignHelper sh = new SignHelper();
        try {
            // Any exception type passes; the check is on the message SignHelper has stored by the
            // time it throws.
            sh.signInit(Files.readAllBytes(Paths.get(KEY_FILE)), "wrong-password");
            fail();
        } catch (Exception e) {
            assertEquals("개인키 복호화에 실패했습니다. 패스워드를 확인하십시요.", sh.getErrorMsg());
        }
    }

    @Test
    public void certHelperReadsAPemCertificateAndRefusesOtherText() throws Exception {
        CSServerCert server = CSServerCert.getInstance(HOME);
        CertHelper ch = new CertHelper(server.getCertPemString());
        // The server certificate is self-signed, so its issuer equals its subject.
        assertEquals("CN=Security Sample Server, OU=Server, O=Security, C=KR", ch.getSubjectDN());
        assertEquals(ch.getSubjectDN(), ch.getIssuerDN());
        assertEquals(server.getCertObject().getSerialNumber(), ch.getSerialNumber());
        assertEquals(server.getPublicKey(), ch.getPublicKey());
        try {
            // Text that is not a certificate gives a CertificateException carrying CertHelper's
            // own message.
            new CertHelper("인증서가 아닌 문자열");
            fail();
        } catch (CertificateException e) {
            assertEquals("알 수 없는 인증서 형식입니다.", e.getMessage());
        }
    }
}
