/*
 * Struts plug-in that, when its module starts, prints a banner, finds its own entry among the
 * module's plug-in configurations and reads the "home.dir" property from it. It then checks that
 * the value names an existing directory. Finally it builds the shared CSServerCert singleton from
 * that directory, so later code can fetch it with the no-argument getInstance. A missing entry,
 * missing property, non-directory path or certificate IOException becomes a ServletException,
 * which stops the plug-in from starting.
 */
package com.cs.structs;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;

/**
 * <p>Struts Crypto PlugIn </p>
 * 
 * <pre>
 *   1. 설정 파일 로딩
 *   2. 서버 인증서 로딩
 * </pre>
 */
public class CSCryptoPlugIn implements PlugIn
{
    public CSCryptoPlugIn()
    {
    }
    
    /**
     * plugin이 load될 때 동작
     * 1. 서버인증서 load
     */
    public void init(ActionServlet servlet, ModuleConfig config) throws ServletException
    {
        PrintVersion();
        Map param_map = null;
        String home = null;
        PlugInConfig[] plugins = config.findPlugInConfigs();
        
        for(int i = 0 ; i < plugins.length; i++) 
        {
        	// Matching uses indexOf, so the configured class name only has to contain this class's
        	// fully qualified name, and the first such entry wins.
        	if(plugins[i].getClassName().indexOf(this.getClassName()) >= 0)
        	{
        	    param_map = plugins[i].getProperties();
        	    break;
        	}
        }
        
        if(param_map == null)
            throw new ServletException("Cannot find Crypto PlugIn Configure!!");
        
        // A missing key fails here, and the message then reads "home.dir=null".
        if( ( home = (String)param_map.get("home.dir") ) == null )
            throw new ServletException("Invalid value 'home.dir=" + home + "'");
            
        File fd = new File(home);
		if(!fd.isDirectory())
		    throw new ServletException("Invalid value 'home.dir=" + home + "'");
        
		try
		{	
			// The returned object is not kept because this call only creates the singleton; if it
			// already exists, the home path given here is ignored.
			CSServerCert.getInstance(home);
		}
		catch(IOException _e)
		{
		    throw new ServletException(_e);
		}
    }

	/**
	 * plugin이 destroy될 때 동작
	 *
	 */    
    public void destroy()
    {
    }
    
    private void PrintVersion()
    {
    	System.out.println("*************************************************");
        System.out.println("SignGATE Crypto Struts PlugIn Successful Loaded"); 
        System.out.println("Version: 1.0.dev1");
        System.out.println("LastUpdate: 2005.2.28");
        System.out.println("*************************************************");
    }
    
    private String getClassName()
    {
        return this.getClass().getName();
    }
}
