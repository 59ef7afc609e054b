/*
 * Handles the server side of an encrypted parameter exchange. It checks that the request names
 * this server's certificate by subject DN and serial number, RSA-decrypts the session key with
 * that certificate's private key, and builds a symmetric cipher from it. engineAction runs these
 * steps in a fixed order, and each step relies on state left by the one before: sc from
 * verifyServerCert, sessionKey from processSessionKey, and cipher from makeCipherObject.
 * engineDecrypt and engineEncrypt then use that shared cipher on Base64 text.
 */
package com.briraria.www;

import com.cs.structs.CSServerCert;

import java.io.IOException;

import javax.servlet.ServletException;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CipherUtil;

public class BizEncryptAction extends BizPKIAction {


    /**
     * Raw session key bytes; stays null until processSessionKey succeeds.
     */
    protected byte[]   sessionKey = null;
    protected CipherUtil cipher    = null;
    /**
     * Server certificate holder, set by verifyServerCert; processSessionKey later takes its
     * private key from it.
     */
    CSServerCert sc = null ;


    /**
     * Missing parameters or a certificate mismatch return false with a message, while errors
     * loading the certificate or decrypting the key are thrown as ServletException.
     */
    protected boolean engineAction() throws ServletException {
        // This call dispatches to the most derived override, so subclasses have their extra
        // parameters checked here too, before any cryptographic work.
        if(!engineCheckParameter()) {
            this.setMessage("Invaild encryption parameter!!");
            return false;
        }
        if(!verifyServerCert()) {
            this.setMessage("Invaild Server Certificate Info parameter!!");
            return false;
        }
        this.processSessionKey();
        this.makeCipherObject();
        return true ;
    }


    protected boolean verifyServerCert() throws ServletException {
        String sdn = getParameter(SERVER_CERT_DN);
        String ssn = getParameter(SERVER_CERT_SN);
        try {
            sc = CSServerCert.getInstance();
        }
        catch (IOException ioe){
            throw new ServletException(ioe);
        }
        // Both the DN and the serial number must match, and sdn and ssn are non-null only because
        // engineCheckParameter ran first.
        if(sdn.equals(this.sc.getCertObject().getSubjectDN()) && ssn.equals(sc.getCertObject().getSerialNumber())) {
            return true ;
        }else{
            return false ;
        }
    }

    protected void processSessionKey() throws ServletException {
        CipherUtil rsa = null ;
        try{
            rsa= new CipherUtil("RSA");
            rsa.decryptInit(sc.getPrivateKey());
            // SSK carries the RSA-encrypted session key as Base64 text.
            sessionKey = rsa.decryptUpdate(Base64Util.decode(this.getParameter(SESSION_KEY)));
        }
        catch(Exception e) {
            throw new ServletException(e);
        }
    }


    protected void makeCipherObject() {
        cipher = new CipherUtil();
        cipher.decryptInit(sessionKey);
    }


    protected boolean engineCheckParameter() {
        if( (this.getParameter(SERVER_CERT_DN) == null) || (this.getParameter(SERVER_CERT_SN) == null) || ( this.getParameter(SESSION_KEY)== null) ){
            return false ;
        }else{
            return true ;
        }
    }

    protected String engineDecrypt(String s) {
        String result = null ;
        try {
            // The input is Base64 ciphertext; any decode or decrypt exception makes the method
            // return null and stores the exception's message.
            result = new String(this.cipher.decryptUpdate(Base64Util.decode(s)));
            if(result == null) {
                this.setMessage(this.cipher.getErrorMsg());
            }
        }catch (Exception e) {
            this.setMessage(e.getMessage());
            result = null ;
        }
        return result ;
    }

    protected String engineEncrypt(String s) {
        String result = Base64Util.encode(this.cipher.encryptUpdate(s.getBytes()),false);
        if(result == null) this.setMessage(this.cipher.getErrorMsg());
        return result ;
    }

    private static final String SERVER_CERT_DN      = "SDN";
    private static final String SERVER_CERT_SN      = "SSN";
    private static final String SESSION_KEY         = "SSK";
}
