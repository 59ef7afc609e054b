/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: 파일을 바이트/문자열로 읽는다.
 */
package signgate.crypto.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {
    public static byte[] readBytesFromFileName(String fileName) throws IOException {
        return Files.readAllBytes(Paths.get(fileName));
    }

    public static String readStringFromFileName(String fileName) throws IOException {
        return new String(readBytesFromFileName(fileName));
    }
}
