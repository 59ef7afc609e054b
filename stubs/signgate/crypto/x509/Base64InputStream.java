/*
 * SignGATE(상용 PKI 툴킷) 대용 stand-in: header 와 footer 사이의 Base64 (PEM) 를 풀어 읽게 한다.
 * header 가 없으면 입력 전체를 Base64 로 본다. 처음 읽을 때 한 번에 푼다.
 */
package signgate.crypto.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import signgate.crypto.util.Base64Util;

public class Base64InputStream extends InputStream {
    private InputStream in;
    private String header;
    private String footer;
    private InputStream decoded = null;

    public Base64InputStream(InputStream in, String header, String footer) {
        this.in = in;
        this.header = header;
        this.footer = footer;
    }

    public int read() throws IOException {
        return getDecoded().read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return getDecoded().read(b, off, len);
    }

    private InputStream getDecoded() throws IOException {
        if (decoded == null) {
            String text = new String(in.readAllBytes());
            int begin = text.indexOf(header);
            if (begin >= 0) {
                begin += header.length();
                int end = text.indexOf(footer, begin);
                text = text.substring(begin, end < 0 ? text.length() : end);
            }
            try {
                decoded = new ByteArrayInputStream(Base64Util.decode(text));
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return decoded;
    }
}
