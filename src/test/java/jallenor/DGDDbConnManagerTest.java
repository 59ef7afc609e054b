/*
 * Checks DGDDbConnManager's encrypted settings file config/dbconn.conf in a temporary copy of the
 * sample home. Writes must read back through a new manager, no plain key or value may appear in
 * the file, and the key must come from dbconn.key beside it. Refused or unreadable operations must
 * leave the file byte for byte unchanged. DGDProperty is pointed at the copy once for the whole
 * class.
 */
package jallenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DGDDbConnManagerTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File settings;

    /* stubs/home 을 임시 폴더로 복사한다 (테스트가 설정 파일을 바꿔도 되도록) */
    public static File copyHome(File target) throws Exception {
        // Other tests call this too. Relativize, then resolve, keeps the layout; for example,
        // stubs/home/config/dbconn.conf becomes config/dbconn.conf under target.
        File home = new File("stubs/home");
        try (Stream<Path> paths = Files.walk(home.toPath())) {
            // Files.walk lists a folder before its contents, so each directory exists before files
            // are copied into it.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = target.toPath().resolve(home.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return target;
    }

    @BeforeClass
    public static void initProperty() throws Exception {
        File home = copyHome(tmp.getRoot());
        DGDProperty.getInstance(new File(home, "config").getPath(), home.getPath());
        settings = new File(home, "config/dbconn.conf");
    }

    @Test
    public void whatIsWrittenIsReadBackEncrypted() throws Exception {
        // All tests share one copy of the file. SEMS is replaced here, so the other tests check
        // SEMS only for presence or for staying unchanged within the test.
        DGDDbConnManager manager = new DGDDbConnManager();
        assertTrue(manager.inputValue("NEWUSER", "new-code"));
        assertTrue(manager.replaceValue("SEMS", "replaced-code"));
        assertTrue(manager.inputValue("GONE", "gone-code"));
        assertTrue(manager.removeKey("GONE"));

        // reread is a separate object, so these assertions cover what the first manager wrote to
        // the file.
        DGDDbConnManager reread = new DGDDbConnManager();
        assertEquals("new-code", reread.searchValue("NEWUSER"));
        assertEquals("replaced-code", reread.searchValue("SEMS"));
        assertNull(reread.searchValue("GONE"));
        String text = new String(Files.readAllBytes(settings.toPath()));
        for (String plain : new String[] { "NEWUSER", "new-code", "SEMS", "replaced-code" })
            assertFalse(plain, text.contains(plain));
    }

    /* 키는 설정 폴더의 dbconn.key 의 것: 다른 키로는 읽지 못하고, 읽지 못한 것은 파일을 덮어쓰지도, 남지도 않는다 */
    @Test
    public void theKeyIsTheConfigFoldersAndAFailedReadIsNotKept() throws Exception {
        File key = new File(settings.getParentFile(), "dbconn.key");
        byte[] keyBytes = Files.readAllBytes(key.toPath()), before = Files.readAllBytes(settings.toPath());
        try {
            Files.write(key.toPath(), "FEDCBA9876543210\n".getBytes());
            assertNull(DGDDbConnManager.getInstance().searchValue("SEMS"));
            assertFalse(DGDDbConnManager.getInstance().inputValue("NEWUSER2", "new-code"));
            assertArrayEquals(before, Files.readAllBytes(settings.toPath()));
        } finally {
            // The original key is restored in finally so that later tests can read the file. The
            // last assertion shows the same getInstance() reads SEMS again once the key is back.
            Files.write(key.toPath(), keyBytes);
        }
        assertNotNull(DGDDbConnManager.getInstance().searchValue("SEMS"));
    }

    @Test
    public void anExistingInputOrAMissingReplaceChangesNothing() throws Exception {
        DGDDbConnManager manager = new DGDDbConnManager();
        String sems = manager.searchValue("SEMS");
        byte[] before = Files.readAllBytes(settings.toPath());
        assertFalse(manager.inputValue("SEMS", "other-code"));
        assertFalse(manager.replaceValue("NOBODY", "other-code"));
        assertArrayEquals(before, Files.readAllBytes(settings.toPath()));
        assertEquals(sems, new DGDDbConnManager().searchValue("SEMS"));
        assertNull(manager.searchValue("NOBODY"));
    }
}
