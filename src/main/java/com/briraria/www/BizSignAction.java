/*
 * Extends the encrypted exchange with signature and certificate checks. After the parent's steps,
 * it verifies a signature over selected request fields against the user certificate. It then
 * validates that certificate against the crls folder under the server certificate's home
 * directory. The userCert it leaves behind is used by subclasses.
 */
package com.briraria.www;

import com.cs.crypto.SignHelper;

import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.ServletException;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CertUtil;

public class BizSignAction  extends BizEncryptAction {

    protected CertUtil userCert = null ;

    protected boolean engineAction() throws ServletException {
        if(!super.engineAction()) return false ;
        if(!engineCheckParameter()) return false ;
        if(!verifySign()) return false ;
        if(!verifyCert()) return false ;
        return true ;
    }


    protected boolean engineCheckParameter() {
        if( !super.engineCheckParameter() || (this.getParameter(USER_CERT) == null) || (this.getParameter(USER_SIGN) == null) || ( this.getParameter(SIGN_TARGET)== null) ) {
            return false ;
        }else{
            return true ;
        }
    }

    protected boolean verifySign() throws ServletException{
        SignHelper su = null ;
        try{
            su= new SignHelper(false);
            su.verifyInit(this.getParameter(USER_CERT).getBytes());
            // ETAR lists field names separated by ':', and those fields are read straight from the
            // HTTP request rather than the BIZCRYPTO map. Each present field is decrypted and fed
            // in order, and absent ones are skipped; for example, "a:b" with only b sent signs
            // just b.
            StringTokenizer st = new StringTokenizer(this.getParameter(SIGN_TARGET),":");
            while(st.hasMoreTokens()) {
                String name  = st.nextToken();
                String value = request.getParameter(name);
                if(value == null)   continue ;
                value =  engineDecrypt(value);
                su.verifyUpdate(value.getBytes());
            }
            // The signature arrives encrypted with the session cipher and Base64-encoded.
            return su.verifyFinal(this.cipher.decryptUpdate(Base64Util.decode(this.getParameter(USER_SIGN))));
        }
        catch (Exception e) {
            this.setMessage(su.getErrorMsg());
            throw new ServletException(su.getErrorMsg(),e);
        }
    }


    public  boolean verifyCert() throws ServletException {
        try{
            userCert  = new CertUtil(this.getParameter(USER_CERT));
            return userCert.isValid(this.sc.getHomeDir()+File.separator+"crls",0);
        }
        catch (Exception e) {
            throw new ServletException(userCert.getErrorMsg(),e);
        }
    }



    private static final String USER_CERT      = "UCERT";
    private static final String USER_SIGN      = "ESIGN";
    private static final String SIGN_TARGET    = "ETAR";
}
