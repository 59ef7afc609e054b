/*
 * Runs the standalone entry point against a fresh copy of the sample home, found through the
 * config.dir and home.dir system properties. It then compares everything printed with the expected
 * output: one auth code, then the not-found message for the id sems.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import jallenor.DGDDbConnManagerTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppMainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsTheAuthCodeAndTheErrorForAnUnknownId() throws Exception {
        File home = DGDDbConnManagerTest.copyHome(tmp.getRoot());
        System.setProperty("config.dir", new File(home, "config").getPath());
        System.setProperty("home.dir", home.getPath());
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is restored in finally, so an exception from main does not leave later tests
        // printing into this buffer.
        System.setOut(new PrintStream(out, true));
        try {
            AppMain.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertEquals("SEMS-AUTH-7F3K9\n사용자의 인증코드가 존재하지 않습니다. : userId = sems\n", out.toString());
    }
}
