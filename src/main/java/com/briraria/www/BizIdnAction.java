/*
 * Adds an identity check on top of the signature action. After the inherited steps succeed, it
 * requires three more parameters, decrypts each one with the session cipher, and asks the user's
 * certificate whether the decrypted identifier, random value and name belong together.
 */
package com.briraria.www;

import javax.servlet.ServletException;

import signgate.crypto.util.Base64Util;

public class BizIdnAction extends BizSignAction {


    protected boolean engineAction() throws ServletException {

        if(!super.engineAction())   return false ;

        if(!this.engineCheckParameter()) return false ;

        if(!verifyIdn()) return false ;

        return true ;
    }


    protected boolean engineCheckParameter() {
        if( !super.engineCheckParameter() || (this.getParameter(USER_NAME) == null) || (this.getParameter(USER_RDN) == null) || ( this.getParameter(USER_RND)== null) ) {
            return false ;
        }else{
            return true ;
        }
    }


    protected boolean verifyIdn() throws ServletException {
        // userCert was set by the inherited verifyCert, which super.engineAction has already run.
        String idn = decrypt(getParameter(USER_RDN));
        String name = decrypt(getParameter(USER_NAME));
        String random = decrypt(getParameter(USER_RND));
        byte[] ranBytes = null ;
        // The random value is Base64 inside the ciphertext, so it is decoded a second time after
        // decryption.
        try { ranBytes = Base64Util.decode(random); }
        catch(Exception e) {
            throw new ServletException("Invalid RandomValue",e);
        }
        return this.userCert.isValidUser(idn,ranBytes,name);
    }



    private static final String USER_NAME = "ENAME";
    private static final String USER_RDN  = "ERDN";
    private static final String USER_RND  = "ERND";

}
