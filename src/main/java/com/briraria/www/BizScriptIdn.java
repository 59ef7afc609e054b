/*
 * Adds three empty hidden inputs, ENAME, ERDN and ERND, after the markup built by the signing form
 * it extends.
 */
package com.briraria.www;

import javax.servlet.ServletException;

public class BizScriptIdn extends BizScriptSign {

    protected  String  engineForm() throws  ServletException {
        // The parent's markup comes first, so these inputs follow it.
        String form = super.engineForm();
        println("<input type='hidden' name='ENAME' value=''>");
        println("<input type='hidden' name='ERDN' value=''>");
        println("<input type='hidden' name='ERND' value=''>");
        return form + getBufferString();
    }
}
