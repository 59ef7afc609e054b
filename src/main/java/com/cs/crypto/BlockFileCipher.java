/*
 * Encrypts or decrypts whole files with a symmetric block cipher from the DeGuard provider,
 * writing ciphertext as Base64 and reading Base64 back when decrypting. main drives it through the
 * inherited init, encrypt and decrypt calls, and calls init again before decrypting. The key built
 * by engineInit is kept in secretKey for engineCipher, and the direction comes from the inherited
 * crypto_mode. Failures return false and leave a message in errorMsg instead of throwing.
 */
package com.cs.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/*

    Block Cipher (대칭형 암호화 알고리즘)를 이용해 파일에 대한 암호화를 수행하고,
    암호화된 파일은 BASE64 로 인코딩한다.

    기본 알고리즘 : SEED/CBC/PKCS5


* */
public class BlockFileCipher  extends FileCipher {
    
    /**
     * The first segment, SEED, also names the key algorithm in engineInit.
     */
    public BlockFileCipher() {
        super("SEED/CBC/PKCS5");                   /*  default symmetric encrpytion algorithm  */
    }
    
    public BlockFileCipher(String algorithm) {      /*  modified algorithm  */
        super(algorithm);   
    }

    
    /*  Implementation of abstract method   */
    protected boolean engineInit(byte[] key) {
        // A null key falls back to the filecipher.key system property, passed to the inherited
        // init(String).
        if(key == null ) {                                          /*  use the default key (설정 filecipher.key, Base64) */
            return init(System.getProperty("filecipher.key"));
        }

        StringTokenizer st = new StringTokenizer(this.algName,"/");
        
        // The text before the first '/' names the key algorithm, so "SEED/CBC/PKCS5" gives "SEED";
        // a name without '/' comes back whole as the single token.
        String algorithm = (st.hasMoreTokens()) ? st.nextToken():this.algName;
        
        try {            
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm,PROVIDER_NAME);
            
            KeySpec ks = new SecretKeySpec(key,algorithm) ;

            // On success the key is stored for engineCipher; each failure returns false with a
            // message and leaves secretKey as it was.
            secretKey = keyFactory.generateSecret(ks);
            
            return true ;
            
        }catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace(System.err);
            this.errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
            return false ;            
            
        }catch(NoSuchProviderException nspe) {
            nspe.printStackTrace(System.err);
            this.errorMsg = "암호화모듈이 등록되지않아서 암호화처리중 오류가 발생하였습니다.";
            return false ;
        }catch(InvalidKeySpecException ikse) {
            ikse.printStackTrace(System.err);
            this.errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
            return false ;            
        }
        
    }
    
    
    protected boolean engineProcess(File input ,File output) {
        // A missing input or a directory fails before any output file is opened.
        if(!(input.exists() && input.isFile() )){
            this.errorMsg = "입력 파일이 존재하지 않거나 파일의 형식이 아닙니다. : filename = "+input.getAbsolutePath();
            return false ;
        }
        FileInputStream is = null ;
        FileOutputStream out = null ;
        try{
            is  = new FileInputStream(input);
            // Opening the output creates or truncates it, so a later failure can leave a partial
            // or empty file.
            out = new FileOutputStream(output);
            return this.engineCipher(is,out);
        }
        catch(IOException e) {
            e.printStackTrace(System.err);
            this.errorMsg = e.getMessage();
            return false ;
        }finally {
            // Close errors are ignored so that both streams get closed and engineCipher's result
            // stands.
            if(is != null)  { try{is.close();} catch(IOException e) {  /*  ignore  */ } }
            if(out != null) { try{out.close();}catch(IOException e) {   /*  ignore  */  } }
        }
    }

    
    protected boolean engineCipher(InputStream is ,OutputStream out ) {
        // Base64 sits outside the cipher: ciphertext is encoded on the way out, and input is
        // decoded before decryption; any other mode uses the streams unchanged.
        if(this.crypto_mode == Cipher.ENCRYPT_MODE) {
            out = new Base64OutputStream(out);           
        }
        else if(this.crypto_mode == Cipher.DECRYPT_MODE) {          
            is = new Base64InputStream(is);
        }
        try{
            // A fresh Cipher is built on each call from algName and the current crypto_mode.
            cipher = Cipher.getInstance(this.algName, PROVIDER_NAME);
            cipher.init(this.crypto_mode,secretKey);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readed = 0 ;
            // Data is read in BUFFER_SIZE chunks; update may hold bytes back until a full block is
            // available, so only non-null parts are written.
            while((readed = is.read(buffer)) >  0){
                byte[] part = cipher.update(buffer , 0 , readed );
                if(part != null) {
                    out.write(part);
                }
            }
            // doFinal processes the held-back tail and, for padded modes such as the default, adds
            // or checks the padding; without it the last block would be lost.
            out.write(cipher.doFinal());
            out.flush();
            return true ;            
                    
        }
        catch(IOException ioe) {
            ioe.printStackTrace(System.err);
            this.errorMsg = ioe.getMessage();
            return false ;
        }
        catch(BadPaddingException bpe) {
            bpe.printStackTrace(System.err);
            this.errorMsg = "잘못된 데이터가 전달되어 암호화처리중 오류가 발생하였습니다.";
            return false ;          
        }
        catch(IllegalBlockSizeException ibse) {
            ibse.printStackTrace(System.err);
            this.errorMsg = "잘못된 데이터가 전달되어 암호화처리중 오류가 발생하였습니다.";
            return false ;            
        }
        catch(InvalidKeyException ike) {
            ike.printStackTrace(System.err);
            this.errorMsg = "잘못된 키값이 사용되어 암호화처리중 오류가 발생하였습니다.";
            return false ;            
        }
        catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace(System.err);
            this.errorMsg = "잘못된 알고리즘이 사용되어 암호화처리중 오류가 발생하였습니다.";
            return false ;                        
        }
        catch(NoSuchProviderException nspe) {
            nspe.printStackTrace(System.err);
            this.errorMsg ="암호화모듈이 등록되지않아서 암호화처리중 오류가 발생하였습니다.";
            return false ;            
        }
        catch(NoSuchPaddingException nspad) {
            nspad.printStackTrace(System.err);
            this.errorMsg = "잘못된 알고리즘이 사용되어 암호화처리중 오류가 발생하였습니다.";
            return false ;            
        }
    }
    
    /**
     * Sample run: encrypts one file, re-initialises, then decrypts the result into a third file,
     * printing the message and exiting on any error.
     */
    public static void main(String[] args) {
        String input = "c://temp/a.jpg";        
        String output = "c://temp/b.jpg";        
        String plain = "c://temp/c.jpg";     
               
        FileCipher crypto = new BlockFileCipher();
                
        if(!crypto.init()) {
            System.out.println(crypto.getErrorMessage());
            System.exit(0);
        }
        if(!crypto.encrypt(input,output)) {
            System.out.println(crypto.getErrorMessage());
            System.exit(0);
        }
        System.out.println("암호화 수행완료");     
        
        if(!crypto.init()) {
            System.out.println(crypto.getErrorMessage());
            System.exit(0);
        }        
        if(!crypto.decrypt(output,plain)) {
            System.out.println(crypto.getErrorMessage());
            System.exit(0);
        }  
        System.out.println("복호화 수행완료");     
        
    }

    protected static String PROVIDER_NAME = "DeGuard";
    protected static int BUFFER_SIZE = 10240 ;

    protected Cipher cipher = null ;
    protected SecretKey secretKey = null ;
}
