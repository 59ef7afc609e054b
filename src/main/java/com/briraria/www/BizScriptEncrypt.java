/*
 * Produces the client-side pieces for the encrypted exchange. These are script tags for the
 * browser library files and hidden fields named SDN, SSN and SSK, the same names BizEncryptAction
 * reads, plus the server certificate in PEM form. The certificate is loaded on first use and kept
 * in scert.
 */
package com.briraria.www;

import com.cs.structs.CSServerCert;

import javax.servlet.ServletException;

public class BizScriptEncrypt extends BizScript {

    CSServerCert scert  = null   ;


    protected String engineScript() throws ServletException {
        if(scert == null) this.ReadCertObject();
        // Each helper drains the shared buffer, so their outputs join without repeats;
        // getEncryptScript returns whatever is left, which is empty right after getInitScript has
        // drained it.
        return getInitScript() + getEncryptScript() ;
    }

    protected  String  engineForm() throws  ServletException {
        if(scert == null) this.ReadCertObject();
        println("<input type='hidden' name='SDN' value=''>");
        println("<input type='hidden' name='SSN' value=''>");
        println("<input type='hidden' name='SSK' value=''>");
        println("<input type='hidden' name='BIZ_SERVER_CERT' value='"+this.scert.getCertPemString() +"'>");
        return getBufferString();
    }


    protected String getInitScript() throws ServletException {
        println("<script language='javascript' src='/script/sg_basic.js'></script>");
        println("<script language='javascript' src='/script/sg_error.js'></script>");
        println("<script language='javascript' src='/script/sg_util.js'></script>");
        println("<script language='javascript' src='/script/sg_cert.js'></script>");
        println("<script language='javascript' src='/script/sg_sign.js'></script>");
        println("<script language='javascript' src='/script/sg_encrypt.js'></script>");
        println("<script language='javascript' src='/script/sg_pkcs7.js'></script>");
        println("<script language='javascript' src='/script/sg_hash.js'></script>");
        println("<script language='javascript' src='/script/sg_base64.js'></script>");
        return getBufferString();
    }



    protected String getEncryptScript() throws ServletException {
        return getBufferString();
    }

    /**
     * Any failure from CSServerCert.getInstance is rethrown wrapped in a ServletException.
     */
    private void ReadCertObject() throws ServletException {
        try {
            this.scert = CSServerCert.getInstance();
        }catch(Exception e) {
            throw new ServletException(e);
        }
    }

}
