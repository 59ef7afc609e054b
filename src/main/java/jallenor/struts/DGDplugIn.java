/*
 * Struts plug-in that, at module startup, finds its own plug-in entry among the module's plug-in
 * configurations and reads its "config.dir" property. It checks that this value names an existing
 * directory, then passes it to DGDProperty.getInstance. Any missing entry, bad value or
 * IOException aborts initialization with a ServletException; destroy does nothing.
 */
package jallenor.struts;

import jallenor.DGDProperty;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.PlugInConfig;

/**
 * StrutsOption StartUp PlugIn Module
 */
public class DGDplugIn implements PlugIn
{
	/**
	 * implement PlugIn Module
	 * @see org.apache.struts.action.PlugIn#init(org.apache.struts.action.ActionServlet, org.apache.struts.config.ModuleConfig)
	 */
	public void init( ActionServlet servlet, ModuleConfig config ) throws ServletException
	{
    PrintVersion();

    String config_dir, cert_dir;
    config_dir = cert_dir = null;

    Map map = null;
    PlugInConfig[] configs = config.findPlugInConfigs();
    for ( int i = 0; i < configs.length; i++ )
    {
      // Matches when the configured class name contains this class's fully qualified name; the
      // first such entry wins.
      if ( configs[i].getClassName().indexOf( getClassName() ) >= 0 )
      {
        map = configs[i].getProperties();
        break;
      }
    }

		if ( map == null )
    {
      throw new ServletException( "Cannot find Crypto PlugIn Configure!!" );
    }

    config_dir = (String)map.get( "config.dir" );
		if ( config_dir == null )
    {
			// Reached only when the property is absent, so the message always shows null.
			throw new ServletException( "Invalid value 'config.dir=" + config_dir + "'" );
    }
    File fd = new File ( config_dir );
    if ( !fd.isDirectory() )
    {
      throw new ServletException( "Invalid value 'config.dir=" + config_dir + "'" );
    }

    fd = null;
    // No certificate directory is ever read from the configuration, so null is always passed.
    cert_dir = null;

    try {
      DGDProperty.getInstance( config_dir, cert_dir );
    } catch ( IOException _e ) {
      // Wrapping lets the container report the plug-in's initialization failure.
      throw new ServletException( _e );
    }
	}

  public void destroy()
  {
  }

  private void PrintVersion() 
  {
    System.out.println("*************************************************");
    System.out.println("Northwind DBCrypto Struts PlugIn Successful Loaded");
    System.out.println("Version: 1.0.release");
    System.out.println("LastUpdate: 2005.9.20");
    System.out.println("*************************************************");
  }

  private String getClassName()
  {
    return this.getClass().getName();
  }
}
