/*
 * Base for the request-handling PKI actions. A factory picks the subclass by type code, and
 * action() splits the single BIZCRYPTO request parameter into a name/value map that the subclass
 * engineAction reads through getParameter. Callers set the request, either directly or through
 * action(req), call action, and on false read getMessage. decrypt and encrypt forward to the
 * subclass engines.
 */
package com.briraria.www;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class BizPKIAction {

    public  static final short ENCRYPT = 0 ;    /*  암호화  */
    public  static final short SIGN    = 1 ;    /*  전자서명  */
    public  static final short IDEN    = 2 ;    /*  인증    */

    /**
     * Any type code other than the three constants yields null.
     */
    public  static BizPKIAction getInstance(short type){
        switch(type) {
            case ENCRYPT:
                return new BizEncryptAction();
            case SIGN:
                return new BizSignAction();
            case IDEN:
                return new BizIdnAction();
            default:
                return null ;
        }
    }


    protected   HttpServletRequest request ;

    /**
     * Filled by parseParameter and setParameter and never cleared, so values from an earlier
     * action call remain unless a later pair with the same name overwrites them.
     */
    protected   HashMap param = new HashMap(10);

    protected   String errorMessage ;

    protected  BizPKIAction() {}

    public      void  setReqeust(HttpServletRequest req){
        this.request = req ;
    }

    public      String  getMessage() {
        return this.errorMessage ;
    }

    protected   void setMessage(String s) {
        this.errorMessage = s ;
    }

    public      boolean action() throws ServletException{
        if(this.request == null) {
            throw new ServletException("can't get Request Object !!");
        }else{
            parseParameter(this.request.getParameter(BIZCRYPTO));
        }
        return engineAction();
    }


    public      boolean action(HttpServletRequest req) throws ServletException {
        this.setReqeust(req);
        return action();
    }


    public      String  getParameter(String name) {
        return (String)param.get(name);
    }



    public      void setParameter(String name,String value) {
        param.put(name,value);
    }

    public      String decrypt(String s) {
        return engineDecrypt(s);
    }

    public      String encrypt(String s) {
        return engineEncrypt(s);
    }


    /*  "name=value;name=value" 형식의 문자열을 파라미터로 분리한다  */
    private  void parseParameter(String param_string){
        if(param_string == null) return ;
        StringTokenizer st = new StringTokenizer(param_string,";");
        while(st.hasMoreTokens()) {
            String pair = st.nextToken();
            int idx = pair.indexOf("=");
            // Pairs with no '=' or an empty name are skipped; only the first '=' splits, so
            // "SDN=a=b" gives name SDN and value "a=b".
            if((idx <= 0) ) continue ;
            String name     = pair.substring(0,idx);
            String value    = pair.substring(idx+1,pair.length());
            param.put(name,value);
        }
    }

    abstract String engineDecrypt(String s) ;

    abstract String engineEncrypt(String s) ;


    abstract boolean engineAction() throws ServletException;

    private  static final String BIZCRYPTO = "BIZCRYPTO" ;

}
