/*
 * Holds one process-wide copy of the server signing certificate and its private key, loaded from
 * the "cert" subfolder of a home directory. The first getInstance(path) call builds it, and later
 * calls with any path return that same object. The no-argument getInstance throws IOException
 * until that first call has happened. Construction reads signCert.der into a CertUtil and caches
 * its PEM text. It then reads passwd.key, Base64-decodes it and decrypts it with SEED in CBC mode
 * under the pcode bytes. The resulting text is the password that opens signPri.key.
 */
package com.cs.structs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import signgate.crypto.util.Base64Util;
import signgate.crypto.util.CertUtil;
import signgate.crypto.util.CipherUtil;
import signgate.crypto.util.KeyUtil;

/**
 * <p>전자서명에 사용되는 서버인증서 form class  </p>
 */
public class CSServerCert 
{
	private static CSServerCert handler = null;
	
	/**
	 * Synchronized so that two threads racing on the first call cannot build two instances.
	 */
	public static synchronized CSServerCert getInstance(String path) throws IOException
	{
		if(handler == null)
			handler = new CSServerCert(path);
		
		return handler;
	}
	
	public static synchronized CSServerCert getInstance() throws IOException
	{
		if(handler == null)
			throw new IOException("don't initialize Certficate Plugin");
		
		return handler;
	}
	
	private String SGHOME = null;
	private CertUtil cu = null;
	private KeyUtil ku = null;
	private PrivateKey priKey = null;
	private String CertString = null;
	
	protected CSServerCert(String home) throws IOException
	{
		SGHOME = home;
		// For example, home "/app/sg" on Unix gives "/app/sg/cert/signCert.der".
		String certfile = SGHOME + File.separator + "cert" + File.separator + "signCert.der";
		String keyfile = SGHOME + File.separator + "cert" + File.separator + "signPri.key";
		
		ku = new KeyUtil(keyfile);
		
		try
		{
			cu = new CertUtil(certfile);
			// The PEM text is computed once here and returned as is by getCertPemString.
			CertString = cu.derToPem();
		}
		catch(Exception _e)
		{
			throw new IOException(cu.getErrorMsg());
		}
			
		try
		{
			// The private key is read only after the certificate has loaded, and its password
			// comes from decrypting passwd.key.
			priKey = ku.getPrivateKey(getKeyPassword());
		}
		catch(Exception _e)
		{
			throw new IOException(_e.getMessage());	
		}
	}
	
	public String getHomeDir() 
	{
		return SGHOME;
	}
	
	public PrivateKey getPrivateKey()
	{
		return priKey;
	}
	
	public PublicKey getPublicKey()
	{
		// The null check covers the case where no certificate object was set.
		return cu != null ? cu.getPublicKey() : null;
	}

	public CertUtil getCertObject()
	{
		return cu;
	}
	
	public String getCertPemString() 
	{
		return CertString;
	}
	
	/**
	 * Field initializers run before the constructor body, so these key bytes are already set when
	 * the constructor calls getKeyPassword.
	 */
	private byte[] pcode = "CHANGE_ME_16BYTE".getBytes();
	private String getKeyPassword()
		throws IOException
	{
		String keyfile = SGHOME + File.separator + "cert" + File.separator + "passwd.key";
		byte[] keybytes = ReadByteFile(keyfile);
		CipherUtil cipher = null;
	    
	    try
	    {
	        keybytes = Base64Util.decode(new String(keybytes));

	    	cipher = new CipherUtil("SEED/CBC/PKCS5");
	    	cipher.decryptInit( pcode );
	    	return new String(cipher.decryptUpdate( keybytes ));
	    }
	    catch(Exception _e)
	    {
	        throw new IOException(cu.getErrorMsg());	        
	    }
	    finally
	    {
	        // Runs after the decrypted string has been built, whether decryption succeeded or
	        // threw.
	        if(cipher!=null) cipher.doFinal();  
	    }
	}
	
	/**
	 * Reads the whole file in 1024-byte chunks. It throws IOException if the path is missing or is
	 * not a regular file, and it swallows errors from closing the stream.
	 */
	private byte[] ReadByteFile(String file)
    	throws IOException
	{
		File fd = null;
		
		fd = new File(file);
		if(fd.exists() && fd.isFile())
		{
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			FileInputStream is = null;
			int readed = 0;
				
			try
			{
				is = new FileInputStream(file);
				while((readed = is.read(buffer)) > 0 )
					out.write(buffer, 0, readed);
				out.flush();
				return out.toByteArray();
			}
			finally
			{
				if(is != null)
					try { is.close(); } catch(IOException __e) {}
			}
		}
		
		throw new IOException("can't certificate password file ( " + file + ")");
	}
}
