/*
 * Extends the encrypting form with hidden UCERT, ESIGN and ETAR inputs, where ETAR holds the
 * entries of param joined by colons.
 */
package com.briraria.www;

import java.util.Iterator;

import javax.servlet.ServletException;

public class BizScriptSign extends BizScriptEncrypt {

    /*  서명할 필드 이름들을 ':' 로 이어 ETAR 에 담는다 (BizSignAction 이 ':' 로 나눈다)  */
    protected  String  engineForm() throws  ServletException {
        String form = super.engineForm();
        StringBuffer target = new StringBuffer();
        for(Iterator it = param.iterator(); it.hasNext(); ) {
            target.append(it.next());
            // The separator goes only between entries: param a, b, c gives "a:b:c", and an empty
            // param gives value ''.
            if(it.hasNext()) target.append(":");
        }
        println("<input type='hidden' name='UCERT' value=''>");
        println("<input type='hidden' name='ESIGN' value=''>");
        println("<input type='hidden' name='ETAR' value='"+target+"'>");
        return form + getBufferString();
    }
}
