/*
 * Singleton that records the configuration directory and copies the server certificate object and
 * private key from CSServerCert. getInstance(configPath, certPath) must succeed before the
 * no-argument getInstance stops throwing. If CSServerCert already exists, certPath is ignored;
 * otherwise it is used to create CSServerCert.
 */
package jallenor;

import com.cs.structs.CSServerCert;

import java.io.IOException;
import java.security.PrivateKey;

import signgate.crypto.util.CertUtil;

/*
 * 설정 파일의 위치와 인증서 정보를 얻어오도록 한다.
 */
public class DGDProperty
{	
	private String _config_path = null;			// 설정파일의 위치
	private CertUtil _certObject = null;		// 인증서의 정보를 담고 있는 객체
	private PrivateKey _keyObject = null;		// 서버인증서의 개인키를 가지고 있는 객체
		
	private static DGDProperty _factory = null;
	
	public synchronized static DGDProperty getInstance() throws IOException
	{
		if(_factory == null)
			throw new IOException("Property Class is not initialized!");

		return _factory;
	}
	
	public synchronized static DGDProperty getInstance(
		String configPath,
		String certPath
	)
		throws IOException
	{
		try
		{		
			if(_factory == null)
				_factory = new DGDProperty(configPath, certPath);
		}
		catch(IOException _ioe)
		{
		    // Resetting to null lets a later call retry initialization after a failure.
		    _factory = null;
			throw _ioe;
		}
		
		return _factory;
	}
	
	protected DGDProperty(
		String configPath, 
		String certPath
	)
		throws IOException
	{
		_config_path = configPath;
		
		CSServerCert cert = null;
		
		try 
		{
			cert = CSServerCert.getInstance();
		}
		catch(IOException _io) 
		{
			cert = CSServerCert.getInstance(certPath);
		}
		
		_certObject = cert.getCertObject();
		_keyObject = cert.getPrivateKey();
		cert = null;
	}
	
	public PrivateKey getPrivateKey()
	{
		return _keyObject;
	}
	
	public CertUtil getCertUtil()
	{
		return _certObject;
	}

	public String getConfigPath()
	{
		return _config_path;
	}
}
