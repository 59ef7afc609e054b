/*
 * Base for generators of HTML and script fragments. getInstance picks a subclass by the same three
 * kind codes, and the setters store a form name, a parameter list and identity names for
 * subclasses to use. engineScript and engineForm build their text through the shared buffer.
 */
package com.briraria.www;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;

public abstract class BizScript {
    public  static final short ENCRYPT = 0 ;    /*  암호화  */
    public  static final short SIGN    = 1 ;    /*  전자서명  */
    public  static final short IDEN    = 2 ;    /*  인증    */

    /**
     * Unknown kind codes yield null.
     */
    public  static BizScript getInstance(short kind) {
        switch(kind) {
            case ENCRYPT:
                return new BizScriptEncrypt() ;
            case SIGN:
                return new BizScriptSign() ;
            case IDEN:
                return new BizScriptIdn() ;
            default:
                return null ;
        }
    }

    protected BizScript() {
        return ;
    }

    public  void    setFormName(String st) {
        this.tagForm = st ;
    }

    public  void    addParameter(String param) {
        this.param.add(param);
    }


    public  void    setIdnParameter(String idn,String name){
        this.tagIdn = idn ;
        this.tagName = name ;
    }

    public  String generateScript() throws ServletException{
        return this.engineScript();
    }

    public  String  generateForm() throws ServletException {
        return this.engineForm();
    }


    public  void  println(String st) {
        // Each line ends with CR LF.
        buffer.append(st+"\r\n");
    }

    public  void  print(String st) {
        buffer.append(st);
    }

    /**
     * Returns everything printed since the last call and resets the buffer, so each fragment
     * starts empty.
     */
    public  String getBufferString() {
        String rtn = buffer.toString();
        buffer = new StringBuffer();
        return rtn ;
    }


    protected abstract String engineScript() throws ServletException ;

    protected abstract  String engineForm() throws  ServletException ;


    /**
     * addParameter appends in call order and keeps duplicates.
     */
    protected  List param = new LinkedList();
    protected  String tagIdn ;
    protected  String tagName;
    protected  String tagForm ;

    protected  StringBuffer  buffer = new StringBuffer();
}
