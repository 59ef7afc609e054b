package com.cs.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CertUtil;
import signgate.crypto.util.Debug;
import signgate.crypto.util.FileUtil;
import signgate.crypto.util.InvalidBase64Exception;
import signgate.crypto.util.KeyUtil;
import signgate.crypto.util.SignUtil;
import signgate.provider.SignGATE;

/**
 * 전자서명 처리를 위한 클래스
 */
public class SignHelper {
	protected Signature sign;
	protected String algorithm;
	protected boolean b64Encode=false;
	/**
	 * errorMsg and stackTraceMsg are written only on failure and never cleared, so after a later
	 * success they can still hold an earlier failure.
	 */
	protected String errorMsg="";
	protected String stackTraceMsg;
	protected Debug debug;
	
    //SignGATE Provider 등록
    static{
        // Registers the SignGATE provider once per class load; every Signature.getInstance below
        // names it, and without this it throws NoSuchProviderException.
        SignGATE.addProvider();
    }
	
	public String getStackTraceMsg(){
		return this.stackTraceMsg;
	}
//---------------------------------------------------------------Constructors


//WARN : 생성자를 사용할 때는 b64Encode 값을 명확하게 지정해야만 한다.


	/**
	 * 전자서명 알고리즘을 SHA1withRSA로, Base 64 Encoding을 사용하지 않는 생성자
	 */
	public SignHelper(){
		this("SHA1withRSA");
		debug=new Debug();
	}
	public SignHelper(String algorithm, boolean b64Encode){
		this.algorithm=algorithm;
		this.b64Encode=b64Encode;
		debug=new Debug();
	}
	/**
	 * b64Encode stays false here, so signFinal returns raw signature bytes.
	 */
	public SignHelper(String algorithm){
		this.algorithm=algorithm;
		debug=new Debug();
	}

	/**
	 * 전자서명 지정 알고리즘을 SHA1withRSA로 지정하는 생성자
	 *
	 * @param b64Encode Base 64 Encoding을 사용할 것인지에 대한 여부
	 */
	public SignHelper(boolean b64Encode){
		this("SHA1withRSA");
		this.b64Encode=b64Encode;
		debug=new Debug();
	}

//---------------------------------------------------------------public Methods

	/**
	 * 전자서명 초기화
	 * 전달된 개인키를 이용하여 전자서명용 Signature 변수를 초기화
	 *
	 * @param sigKeyBytes 암호화 되어 있는 개인키 바이트 배열
	 * @param passwd 개인키 패스워드
	 */
	public void signInit(byte[] sigKeyBytes, String passwd)
	throws 	NoSuchAlgorithmException, NoSuchProviderException, Exception
	{
		try {
			// Catch order matters: InvalidKeySpecException is reported as InvalidKeyException, and
			// any other failure, including from KeyUtil, is reported as a wrong password. The
			// rethrown exceptions carry no message or cause; the detail is kept only in
			// stackTraceMsg.
			KeyUtil ku = new KeyUtil(sigKeyBytes);
			java.security.PrivateKey privKey = ku.getPrivateKey(passwd);
		
	        //ECDSA 계열 알고리즘은 EC 전용 Provider를 사용
	        if ((algorithm.toUpperCase().equals("ECDSA")) || (algorithm.toUpperCase().equals("SHA1WITHECDSA")))      
	        	sign = Signature.getInstance(this.algorithm, "SignGateECProvider");
	        else
	        	sign = Signature.getInstance(this.algorithm, "SignGATE");
		
			sign.initSign(privKey);
		} 
		catch(NoSuchAlgorithmException ae){
			errorMsg="지정한 알고리즘을 지원하지 않습니다";
			stackTraceMsg=debug.logException(ae);
			throw new NoSuchAlgorithmException();
		}
		catch(NoSuchProviderException pe){
			errorMsg="지정한 서비스 Provider를 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(pe);
			throw new NoSuchProviderException();
		}
		catch(InvalidKeyException ike) {
			errorMsg="유효하지 않은 키형식 입니다.";
			stackTraceMsg=debug.logException(ike);
			throw new InvalidKeyException();
		}
		catch(InvalidKeySpecException ikse) {
			errorMsg="지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			stackTraceMsg=debug.logException(ikse);
			throw new InvalidKeyException();
		}
		catch(Exception e) {
			errorMsg="개인키 복호화에 실패했습니다. 패스워드를 확인하십시요.";
			stackTraceMsg=debug.logException(e);
			throw new Exception();
		}
	}
	
	public void signInit(PrivateKey privKey)
	throws 	NoSuchAlgorithmException, NoSuchProviderException, Exception
	{
		// Only "ECDSA" and "SHA1withECDSA", compared case-insensitively, go to the EC provider;
		// every other name, including other ECDSA digests, is looked up in SignGATE. A null
		// algorithm throws NullPointerException here, which the generic catch reports.
		try {
	        //ECDSA 계열 알고리즘은 EC 전용 Provider를 사용
	        if ((algorithm.toUpperCase().equals("ECDSA")) || (algorithm.toUpperCase().equals("SHA1WITHECDSA")))      
	        	sign = Signature.getInstance(this.algorithm, "SignGateECProvider");
	        else
	        	sign = Signature.getInstance(this.algorithm, "SignGATE");
			sign.initSign(privKey);
		} 
		catch(NoSuchAlgorithmException ae){
			errorMsg="지정한 알고리즘을 지원하지 않습니다";
			stackTraceMsg=debug.logException(ae);
			throw new NoSuchAlgorithmException();
		}
		catch(NoSuchProviderException pe){
			errorMsg="지정한 서비스 Provider를 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(pe);
			throw new NoSuchProviderException();
		}
		catch(InvalidKeyException ike) {
			errorMsg="유효하지 않은 키형식 입니다.";
			stackTraceMsg=debug.logException(ike);
			throw new InvalidKeyException();
		}
		catch(Exception e) {
			errorMsg="개인키 복호화에 실패했습니다. 패스워드를 확인하십시요.";
			stackTraceMsg=debug.logException(e);
			throw new Exception();
		}
	}	

	/**
	 * 전자서명 초기화
	 *
	 * @param keyFilePath 암호화 되어 있는 개인키 파일 이름 및 경로
	 * @param passwd 개인키 패스워드
	 */
	public void signInit(String keyFilePath, String passwd)
	throws Exception{
		try{
			byte[] sigKeyBytes=FileUtil.readBytesFromFileName(keyFilePath);
			signInit(sigKeyBytes,passwd);
		}catch(Exception e){
			errorMsg="개인키 파일을 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(e);
			throw e;
		}
	}

	/**
	 * 전자서명할 데이터 입력
	 *
	 * @param data 전자서명 수행할 데이터 바이트 배열
	 */
	  
	public void signUpdate(byte[] data)
	throws 	SignatureException{
		try{
			
			// Requires a prior signInit; before that, sign is null and this throws
			// NullPointerException, which is not caught.
			sign.update(data);
		}
		catch(SignatureException se){
			errorMsg="전자서명 Update에 실패했습니다.";
			stackTraceMsg=debug.logException(se);
			throw se;
		}
	}

	/**
	 * 전자서명 결과값 리턴
	 *
	 * @return 전자서명값 바이트 배열 (b64Encode가 true일 경우 Base64 Encoding된 상태)
	 */	
	public byte[] signFinal()
	throws SignatureException{
		byte[] signature=null;
		try{
			// After sign() the Signature returns to its state after initSign, so further
			// signUpdate and signFinal calls sign a new message with the same key.
			signature=sign.sign();
		}
		catch(SignatureException se){
			errorMsg="전자서명을 하던 중 에러가 발생했습니다.";
			stackTraceMsg=debug.logException(se);
			throw se;
		}
		// With b64Encode the ASCII bytes of the Base64 text are returned: a 256-byte RSA-2048
		// signature becomes 344 bytes (ceil(256/3)*4).
		if(b64Encode){	
			return Base64Util.encode(signature).getBytes();
		}else{
			return signature;
		}
	}

	/**
	 * 서명 검증 초기화
	 *
	 * 파일로 전달된 인증서 값을 이용하여 서명 검증용 Signature 변수를 초기화
	 *
	 * @param certFilePath 인증서 파일 이름 및 경로
	*/
	public void verifyInit(String certFilePath)
	throws Exception
	{
		try{
			byte[] certBytes=FileUtil.readBytesFromFileName(certFilePath);
			verifyInit(certBytes);
		}catch(Exception e){
			errorMsg="인증서 파일을 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(e);
			throw e;
		}
	}

	/**
	 * 서명 검증 초기화
	 *
	 * 전달된 인증서 값을 이용하여 서명 검증용 Signature 변수를 초기화
	 *
	 * @param certBytes 인증서 값의 바이트 배열
	*/
	public void verifyInit(byte[] certBytes) throws Exception {
		java.security.PublicKey pubKey=null;
		try{
			CertUtil cu=new CertUtil(certBytes);
			pubKey=cu.getPublicKey();
		    if ((algorithm.toUpperCase().equals("ECDSA")) || (algorithm.toUpperCase().equals("SHA1WITHECDSA")))      
		    	sign = Signature.getInstance(this.algorithm, "SignGateECProvider");
		    else
		    	sign = Signature.getInstance(this.algorithm, "SignGATE");
		}
		catch(NoSuchAlgorithmException ae){
			errorMsg="지정한 알고리즘을 지원하지 않습니다";
			stackTraceMsg=debug.logException(ae);
			throw new NoSuchAlgorithmException();
		}
		catch(NoSuchProviderException pe){
			errorMsg="지정한 서비스 Provider를 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(pe);
			throw new NoSuchProviderException();
		}
		catch(CertificateException ce){
			errorMsg="서명 검증용 인증설를 처리하던 중 에러가 발생했습니다.";
			stackTraceMsg=debug.logException(ce);
			throw ce;
		}
		// Called outside the try, so an invalid key gets engineVerifyInit's own messages instead
		// of the certificate ones.
		engineVerifyInit(pubKey);
	}

	  
	public void verifyInit(java.security.PublicKey pubKey) throws Exception {
		try{
		    if ((algorithm.toUpperCase().equals("ECDSA")) || (algorithm.toUpperCase().equals("SHA1WITHECDSA")))      
		    	sign = Signature.getInstance(this.algorithm, "SignGateECProvider");
		    else
		    	sign = Signature.getInstance(this.algorithm, "SignGATE");
		}
		catch(NoSuchAlgorithmException ae){
			errorMsg="지정한 알고리즘을 지원하지 않습니다";
			stackTraceMsg=debug.logException(ae);
			throw new NoSuchAlgorithmException();
		}
		catch(NoSuchProviderException pe){
			errorMsg="지정한 서비스 Provider를 찾을 수 없습니다.";
			stackTraceMsg=debug.logException(pe);
			throw new NoSuchProviderException();
		}
		engineVerifyInit(pubKey);
	}
	 protected void engineVerifyInit(java.security.PublicKey pubKey) 
	  throws InvalidKeyException, Exception {
		try{
			sign.initVerify(pubKey);
		}
		catch(InvalidKeyException ike){
			errorMsg="유효하지 않은 키형식 입니다.";
			stackTraceMsg=debug.logException(ike);
			throw ike;
		}
		catch(Exception e){
			errorMsg="서명 검증을 초기화에 실패했습니다.";
			stackTraceMsg=debug.logException(e);
			throw e;
		}
	}

	/**
	 *  검증할 메시지값을 입력하는 메소드
	 *
	 *	@param plainData 서명 검증할 원문 데이터의 바이트 배열
	 */

	public void verifyUpdate(byte[] plainData) 
	throws 	 SignatureException{
		try{
			sign.update(plainData);
		}
		catch(SignatureException se){
			errorMsg="전자서명 검증 Update에 실패했습니다.";
			stackTraceMsg=debug.logException(se);
			throw se;
		}
	}

	/**
	 * 전자서명 검증용 메소드
	 *
	 * @param signature 검증할 전자서명값
	 * @return 검증 결과 (성공 : true, 실패 : false)
	 */

	public boolean verifyFinal(byte[] signature)
	throws SignatureException, Exception{
		boolean isVerified=false;
		try{
			// Expects raw signature bytes; output of signFinal with b64Encode must be
			// Base64-decoded first. Any exception from verify yields false instead of being
			// thrown, and errorMsg tells this case apart from a plain mismatch.
			isVerified=sign.verify(signature);
		}catch(Exception e){
			errorMsg="서명 검증에 실패했습니다. 키쌍이 일치하는지 확인해 주십시요.";
			stackTraceMsg=debug.logException(e);
			return false;
		}

		if(!isVerified){
			errorMsg="서명 검증에 실패했습니다. 원문이 일치하는지 확인해 주십시요.";
			return false;
		}
		return isVerified;
	}	
	
	public static String doSign(String algorithm, byte[]encPrivKey,String passwd, byte[] data)
	throws NoSuchAlgorithmException, NoSuchProviderException, SignatureException, Exception {
		SignUtil su=new SignUtil(algorithm);

		su.signInit(encPrivKey,passwd);
		su.signUpdate(data);
		return Base64Util.encode(su.signFinal());
	}
	
	public static boolean doVerify(String algorithm, byte[] certBytes, byte[] data, String b64Signature)
	throws NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidBase64Exception, Exception {
		SignUtil su = new SignUtil(algorithm);

		su.verifyInit(certBytes);

		su.verifyUpdate(data);

		byte[] signature=null;
		try {
			// Decoding happens after verifyUpdate, and invalid Base64 is thrown instead of being
			// returned as false.
			signature=Base64Util.decode(b64Signature);
		} catch (InvalidBase64Exception e) {
			throw e;
		}

		return su.verifyFinal(signature);
	}
	
	public String getErrorMsg(){
		return this.errorMsg;
	}

}
