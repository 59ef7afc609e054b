/*
 * Drives BizPKIAction the way a browser form would. A Client builds the BIZCRYPTO parameter as
 * name=value; pairs plus separately encrypted fields, and a proxied HttpServletRequest hands them
 * to action(). setUp loads the server certificate from a copied home, creates a test CA, issues
 * two user certificates and writes a CRL that revokes serial 2; every test shares that state. The
 * tests cover ENCRYPT, SIGN and IDEN, the way later kinds also check the fields of earlier ones,
 * and the forms BizScript generates for each kind.
 */
package com.briraria.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cs.structs.CSServerCert;

import jallenor.DGDDbConnManagerTest;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CipherUtil;

public class BizActionTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static final String NAME = "홍길동";
    static final String IDN = "8001011234567";
    static final byte[] RANDOM = "random-value-16b".getBytes();
    static final X500Name CA = new X500Name("CN=Test CA,O=Security,C=KR");

    static KeyPair ca, user;
    static String userCert, revokedCert;

    /* 서버 홈 (임시 복사본), 테스트 CA 가 발급한 사용자 인증서 둘, 그 중 하나를 폐지하는 CRL */
    @BeforeClass
    public static void setUp() throws Exception {
        // The CRL below goes into this same copy's crls folder, and the revokedCert case of the
        // SIGN test depends on it being found there.
        File home = DGDDbConnManagerTest.copyHome(tmp.getRoot());
        CSServerCert.getInstance(home.getPath());
        // One 2048-bit RSA pair acts as the CA and another as the key of both user certificates,
        // so the two certificates differ only in serial number.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        ca = kpg.generateKeyPair();
        user = kpg.generateKeyPair();
        userCert = issue(1);
        revokedCert = issue(2);
        // The CRL carries the same issuer name as the certificates and lists serial 2. So
        // revokedCert, issued as serial 2, is revoked, and userCert, serial 1, is not.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(CA, new Date());
        crl.addCRLEntry(BigInteger.valueOf(2), new Date(), CRLReason.keyCompromise);
        new File(home, "crls").mkdir();
        Files.write(new File(home, "crls/ca.crl").toPath(), crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded());
    }

    /* 본인확인 정보 (otherName 1.2.410.200004.10.1.1: 실명, SHA-256(주민번호 || 난수)) 를 담은 사용자 인증서, PEM */
    static String issue(long serial) throws Exception {
        // The identity value is SHA-256 over the resident number bytes followed by RANDOM. The
        // IDEN test expects the server to rebuild this digest from ERDN and ERND, and any other
        // number gives a different digest.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(IDN.getBytes());
        md.update(RANDOM);
        OtherName vid = new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"),
            new DERSequence(new ASN1Encodable[] { new DERUTF8String(NAME), new DEROctetString(md.digest()) }));
        long now = System.currentTimeMillis();
        // Valid from one day (86400000 ms) before now to 365 days after, so a clock difference
        // under a day does not make the certificate not yet valid.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA, BigInteger.valueOf(serial),
            new Date(now - 86400000L), new Date(now + 86400000L * 365), new X500Name("CN=" + NAME + ",O=Security,C=KR"), user.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName, vid)));
        byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        // The MIME encoder breaks the Base64 into lines of 76 characters separated by CRLF, as PEM
        // text is usually laid out.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n";
    }

    /* 브라우저의 SignGATE 스크립트가 하는 일: 세션키를 서버 인증서로 감싸고, 값은 세션키로 암호화하여 BIZCRYPTO 와 필드로 보낸다 */
    static class Client {
        /**
         * A new random 16-byte session key per Client, so each request is encrypted under its own
         * key.
         */
        byte[] sessionKey = new byte[16];
        StringBuffer bizcrypto = new StringBuffer();
        Map<String, String> fields = new HashMap<String, String>();

        Client(String sdn) throws Exception {
            // SDN (the server DN as the client believes it), SSN (the server certificate's serial)
            // and SSK (the session key wrapped with RSA PKCS#1 and Base64-encoded) come first in
            // BIZCRYPTO; later add calls append after them.
            new SecureRandom().nextBytes(sessionKey);
            CSServerCert sc = CSServerCert.getInstance();
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, sc.getPublicKey());
            add("SDN", sdn);
            add("SSN", sc.getCertObject().getSerialNumber());
            add("SSK", Base64Util.encode(rsa.doFinal(sessionKey)));
        }

        /**
         * Encrypts with SignGATE's CipherUtil under this client's session key and Base64-encodes
         * the result, which is the form of every encrypted field and encrypted BIZCRYPTO value
         * here.
         */
        String enc(byte[] data) {
            CipherUtil cu = new CipherUtil();
            cu.encryptInit(sessionKey, null);
            return Base64Util.encode(cu.encryptUpdate(data));
        }

        /**
         * Field order in BIZCRYPTO is the order of add calls. A value may itself contain '=', as
         * SDN does with CN=...
         */
        void add(String name, String value) {
            bizcrypto.append(name).append('=').append(value).append(';');
        }

        /**
         * fields gets BIZCRYPTO again on each call, so edits to bizcrypto made after construction
         * (as in signOrIdenWithoutAnEarlierFormsFieldIsRefused) are seen. Only getParameter
         * answers from fields; any other method gets null back, and a dynamic proxy throws
         * NullPointerException if the method returns a primitive.
         */
        HttpServletRequest request() {
            fields.put("BIZCRYPTO", bizcrypto.toString());
            return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
                (proxy, method, args) -> method.getName().equals("getParameter") ? fields.get(args[0]) : null);
        }
    }

    /**
     * The DN that makes SDN match the loaded server certificate; sending another DN is the refused
     * case of the encrypt test.
     */
    static String serverDN() throws Exception {
        return CSServerCert.getInstance().getCertObject().getSubjectDN();
    }

    /* MSG 필드를 signedText 로 서명하고 postedText 를 보낸다 */
    static Client signed(String pem, String signedText, String postedText) throws Exception {
        // The signature covers signedText while MSG carries postedText, so passing two different
        // texts simulates a field changed after signing. ESIGN is the signature encrypted under
        // the session key, and ETAR names the signed fields.
        Client c = new Client(serverDN());
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(user.getPrivate());
        s.update(signedText.getBytes());
        c.fields.put("MSG", c.enc(postedText.getBytes()));
        c.add("UCERT", pem);
        c.add("ESIGN", c.enc(s.sign()));
        c.add("ETAR", "MSG");
        return c;
    }

    /**
     * Builds an IDEN form on top of a valid SIGN form. ERND encrypts the Base64 text of RANDOM,
     * not the raw bytes, next to the encrypted name and resident number.
     */
    static Client idenForm(String idn) throws Exception {
        Client c = signed(userCert, "본인확인", "본인확인");
        c.add("ENAME", c.enc(NAME.getBytes()));
        c.add("ERDN", c.enc(idn.getBytes()));
        c.add("ERND", c.enc(Base64Util.encode(RANDOM).getBytes()));
        return c;
    }

    /**
     * Always uses userCert, so only the resident number varies between the IDEN cases.
     */
    static boolean iden(String idn) throws Exception {
        return BizPKIAction.getInstance(BizPKIAction.IDEN).action(idenForm(idn).request());
    }

    @Test
    public void encryptDecryptsAFieldAndRefusesAnotherServer() throws Exception {
        // Once action accepts the request, the same action object decrypts the client's MSG and
        // round-trips its own encrypt output. The session key taken from SSK therefore stays with
        // that object.
        Client c = new Client(serverDN());
        c.fields.put("MSG", c.enc("암호화된 메시지".getBytes()));
        BizPKIAction action = BizPKIAction.getInstance(BizPKIAction.ENCRYPT);
        assertTrue(action.action(c.request()));
        assertEquals("암호화된 메시지", action.decrypt(c.fields.get("MSG")));
        assertEquals("응답", action.decrypt(action.encrypt("응답")));

        // A fresh action object for a request whose SDN names another server is refused with the
        // server-certificate message.
        BizPKIAction refused = BizPKIAction.getInstance(BizPKIAction.ENCRYPT);
        assertFalse(refused.action(new Client("CN=Another Server").request()));
        assertEquals("Invaild Server Certificate Info parameter!!", refused.getMessage());
    }

    @Test
    public void signPassesOnlyForTheSignedFieldAndAnUnrevokedCertificate() throws Exception {
        // Matching text passes, and MSG changed after signing fails. A correct signature fails
        // with revokedCert, whose serial 2 is on the CRL written in setUp.
        assertTrue(BizPKIAction.getInstance(BizPKIAction.SIGN).action(signed(userCert, "계약 내용", "계약 내용").request()));
        assertFalse(BizPKIAction.getInstance(BizPKIAction.SIGN).action(signed(userCert, "계약 내용", "바뀐 내용").request()));
        assertFalse(BizPKIAction.getInstance(BizPKIAction.SIGN).action(signed(revokedCert, "계약 내용", "계약 내용").request()));
    }

    @Test
    public void idenPassesOnlyForTheResidentNumberInTheCertificate() throws Exception {
        // Same certificate and random; only the resident number differs, so only the first digest
        // matches the certificate.
        assertTrue(iden(IDN));
        assertFalse(iden("9001011234567"));
    }

    /* SIGN 과 IDEN 도 ENCRYPT 의 필드 (SDN) 를, IDEN 은 SIGN 의 필드 (UCERT) 도 검사한다 */
    @Test
    public void signOrIdenWithoutAnEarlierFormsFieldIsRefused() throws Exception {
        // fields[i] is removed for kinds[i]: SDN for SIGN, SDN for IDEN, and UCERT for IDEN.
        String[] fields = { "SDN", "SDN", "UCERT" };
        short[] kinds = { BizPKIAction.SIGN, BizPKIAction.IDEN, BizPKIAction.IDEN };
        for (int i = 0; i < fields.length; i++) {
            Client client = idenForm(IDN);
            // The regex drops the first NAME=...; pair and keeps the ';' or start of text before
            // it through $1. For example "SDN=CN=X;SSN=5;" becomes "SSN=5;". [^;]* also spans the
            // line breaks inside the PEM of UCERT.
            client.bizcrypto = new StringBuffer(client.bizcrypto.toString().replaceFirst("(^|;)" + fields[i] + "=[^;]*;", "$1"));
            BizPKIAction action = BizPKIAction.getInstance(kinds[i]);
            assertFalse(fields[i], action.action(client.request()));
            assertEquals("Invaild encryption parameter!!", action.getMessage());
        }
    }

    @Test
    public void eachFormHoldsTheFieldsItsActionReads() throws Exception {
        // fields[k] holds the inputs form kind k adds, and k is compared directly with kind, so
        // the test takes ENCRYPT, SIGN and IDEN to be 0, 1 and 2. A form must hold the fields of
        // every k up to its kind and none above it; for example, SIGN holds SDN, SSN, SSK, UCERT
        // and ESIGN but not ENAME.
        String[][] fields = { { "SDN", "SSN", "SSK" }, { "UCERT", "ESIGN" }, { "ENAME", "ERDN", "ERND" } };
        for (short kind = BizScript.ENCRYPT; kind <= BizScript.IDEN; kind++) {
            BizScript script = BizScript.getInstance(kind);
            script.addParameter("MSG");
            script.addParameter("AMOUNT");
            String form = script.generateForm();
            for (int k = 0; k < fields.length; k++)
                for (String field : fields[k])
                    assertEquals(kind + ": " + field, k <= kind, form.contains("name='" + field + "'"));
            // ETAR joins the added parameters with ':' and is expected only from SIGN up.
            assertEquals(kind >= BizScript.SIGN, form.contains("name='ETAR' value='MSG:AMOUNT'"));
            assertTrue(script.generateScript().contains("sg_encrypt.js"));
        }
    }
}
