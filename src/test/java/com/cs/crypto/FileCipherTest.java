/*
 * Runs every test twice, once per FileCipher engine named by the parameter. Each run checks that
 * data round-trips through files and streams, that the encrypted output is Base64 text, and that
 * failures return false and set getErrorMessage. Keys come from the filecipher.key property, reset
 * before each test, or are passed to init as Base64 text or raw bytes.
 */
package com.cs.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/* BlockFileCipher (DeGuard, java.security 파일로 등록) 와 SBlockFileCipher (SignGATE) 각각 */
@RunWith(Parameterized.class)
public class FileCipherTest {
    @Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        // The engine name is both the test label and the switch in newCipher.
        return Arrays.asList(new Object[][] { { "BlockFileCipher" }, { "SBlockFileCipher" } });
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String engine;

    public FileCipherTest(String engine) {
        this.engine = engine;
    }

    private FileCipher newCipher() {
        return engine.equals("BlockFileCipher") ? new BlockFileCipher() : new SBlockFileCipher();
    }

    /* init() 의 기본 키는 설정 filecipher.key (Base64) 에서 */
    @Before
    public void setDefaultKey() {
        // Set before each test because initWithoutAKeyOrItsSettingFails clears it, and system
        // properties outlive a single test.
        System.setProperty("filecipher.key", Base64.getEncoder().encodeToString("0123456789ABCDEF".getBytes()));
    }

    /* 버퍼 (10,240 바이트) 보다 크고 그 배수가 아닌 크기 */
    private static byte[] plain() {
        return plain(25000);
    }

    private static byte[] plain(int size) {
        byte[] data = new byte[size];
        // The fixed seed 7 makes every call with the same size return the same bytes, so expected
        // output is simply generated again.
        new Random(7).nextBytes(data);
        return data;
    }

    @Test
    public void filesRoundTripThroughBase64Text() throws Exception {
        File a = tmp.newFile("a.jpg"), b = new File(tmp.getRoot(), "b.jpg"), c = new File(tmp.getRoot(), "c.jpg");
        Files.write(a.toPath(), plain());
        FileCipher crypto = newCipher();
        assertTrue(crypto.init());
        assertTrue(crypto.encrypt(a.getPath(), b.getPath()));
        // Decoding throws IllegalArgumentException when the file is not valid Base64, so this line
        // is the check on the format.
        Base64.getDecoder().decode(Files.readAllBytes(b.toPath()));
        assertTrue(crypto.init());
        assertTrue(crypto.decrypt(b, c));
        assertArrayEquals(plain(), Files.readAllBytes(c.toPath()));
    }

    /* 버퍼의 배수가 아닌 크기와, 배수인 크기 (doFinal 은 입력이 끝난 뒤에 한 번) */
    @Test
    public void streamsRoundTripWithABase64Key() {
        String key = Base64.getEncoder().encodeToString("FEDCBA9876543210".getBytes());
        // 25000 = 2 × 10240 + 4520 leaves a partial last buffer; 20480 = 2 × 10240 ends exactly on
        // a buffer boundary.
        for (int size : new int[] { 25000, 20480 }) {
            ByteArrayOutputStream encrypted = new ByteArrayOutputStream(), decrypted = new ByteArrayOutputStream();
            FileCipher crypto = newCipher();
            assertTrue(crypto.init(key));
            assertTrue(crypto.encrypt(new ByteArrayInputStream(plain(size)), encrypted));
            // The same 16 bytes given raw, so the round trip passes only if init(String) decodes
            // its Base64 to the key init(byte[]) takes.
            assertTrue(crypto.init("FEDCBA9876543210".getBytes()));
            assertTrue(crypto.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), decrypted));
            assertArrayEquals("size " + size, plain(size), decrypted.toByteArray());
        }
    }

    @Test
    public void initWithoutAKeyOrItsSettingFails() {
        // With neither the property nor an argument there is no key, and init reports false with
        // the invalid-key message instead of throwing.
        System.clearProperty("filecipher.key");
        FileCipher crypto = newCipher();
        assertFalse(crypto.init());
        assertEquals("잘못된 키값이 전달되었습니다.", crypto.getErrorMessage());
    }

    @Test
    public void anotherKeyFailsToDecrypt() {
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        FileCipher crypto = newCipher();
        assertTrue(crypto.init());
        assertTrue(crypto.encrypt(new ByteArrayInputStream(plain()), encrypted));
        assertTrue(crypto.init("FEDCBA9876543210".getBytes()));
        // A wrong key is expected to show up as false with the bad-data message, not as an
        // exception.
        assertFalse(crypto.decrypt(new ByteArrayInputStream(encrypted.toByteArray()), new ByteArrayOutputStream()));
        assertEquals("잘못된 데이터가 전달되어 암호화처리중 오류가 발생하였습니다.", crypto.getErrorMessage());
    }

    @Test
    public void aMissingInputFileFails() {
        FileCipher crypto = newCipher();
        assertTrue(crypto.init());
        File missing = new File(tmp.getRoot(), "missing.jpg");
        // The message carries the absolute path of the missing file.
        assertFalse(crypto.encrypt(missing, new File(tmp.getRoot(), "b.jpg")));
        assertEquals("입력 파일이 존재하지 않거나 파일의 형식이 아닙니다. : filename = " + missing.getAbsolutePath(), crypto.getErrorMessage());
    }
}
