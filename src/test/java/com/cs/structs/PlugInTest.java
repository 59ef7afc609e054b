/*
 * Starts CSCryptoPlugIn and DGDplugIn the way Struts would, from a ModuleConfig holding one
 * plug-in entry with at most one property. Each is expected either to load its folder or to stop
 * with a ServletException when the path is missing or is not a folder.
 */
package com.cs.structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import jallenor.DGDProperty;
import jallenor.struts.DGDplugIn;

import javax.servlet.ServletException;

import org.apache.struts.action.PlugIn;
import org.apache.struts.config.PlugInConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;

public class PlugInTest {

    /* Struts 가 하듯 struts-config.xml 의 plug-in 설정을 담은 ModuleConfig 로 init 한다 */
    private static void init(PlugIn plugIn, String property, String value) throws ServletException {
        ModuleConfigImpl config = new ModuleConfigImpl("");
        PlugInConfig plugInConfig = new PlugInConfig();
        plugInConfig.setClassName(plugIn.getClass().getName());
        // A null property leaves the entry empty, which is the missing-setting case.
        if (property != null) plugInConfig.addProperty(property, value);
        config.addPlugInConfig(plugInConfig);
        // The servlet argument is null, so the plug-ins are expected to read only the
        // ModuleConfig.
        plugIn.init(null, config);
    }

    @Test
    public void bothPlugInsLoadTheirFolders() throws Exception {
        init(new CSCryptoPlugIn(), "home.dir", "stubs/home");
        init(new DGDplugIn(), "config.dir", "stubs/home/config");
        assertNotNull(CSServerCert.getInstance().getPrivateKey());
        // The configured path comes back exactly as given, not made absolute.
        assertEquals("stubs/home/config", DGDProperty.getInstance().getConfigPath());
        assertNotNull(DGDProperty.getInstance().getPrivateKey());
    }

    @Test
    public void aMissingPropertyOrAPathThatIsNoFolderStopsThePlugIn() {
        String[][] cases = {
            { "home.dir", null, "Invalid value 'home.dir=null'" },
            { "home.dir", "stubs/home/cert/signCert.der", "Invalid value 'home.dir=stubs/home/cert/signCert.der'" },
            { "config.dir", null, "Invalid value 'config.dir=null'" },
            { "config.dir", "stubs/home/config/dbconn.conf", "Invalid value 'config.dir=stubs/home/config/dbconn.conf'" },
        };
        for (String[] c : cases) {
            try {
                // A null c[1] means no property at all, yet the expected message still reads
                // name=null.
                init(c[0].equals("home.dir") ? new CSCryptoPlugIn() : new DGDplugIn(), c[1] == null ? null : c[0], c[1]);
                fail(c[2]);
            } catch (ServletException e) {
                assertEquals(c[2], e.getMessage());
            }
        }
    }
}
