/*
 * Decodes Base64 text from the wrapped stream four non-whitespace characters at a time into a
 * buffer that read() drains and refills through readGroup; the bulk read just repeats read() until
 * len bytes or end of input.
 */
package com.cs.crypto;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;

/*
	BASE64 로 인코딩된 하위 스트림을 디코딩하여 읽는다. (공백, 줄바꿈은 무시)
	read(byte[],int,int) 는 입력이 끝나지 않는 한 버퍼를 다 채운다.
* */
public class Base64InputStream extends FilterInputStream {
	private byte[] decoded = new byte[0];
	private int pos = 0;

	public Base64InputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	public int read() throws IOException {
		if (pos == decoded.length && !readGroup()) {
			return -1;
		}
		// Masking with 0xff keeps bytes in 0..255, so only end of input returns -1.
		return decoded[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int readed = 0;
		int c;
		while (readed < len && (c = read()) != -1) {
			b[off + readed++] = (byte) c;
		}
		return (readed == 0 && len > 0) ? -1 : readed;
	}

	/* 공백이 아닌 4 글자를 읽어 디코딩한다 */
	private boolean readGroup() throws IOException {
		byte[] quad = new byte[4];
		int count = 0;
		int c;
		while (count < quad.length && (c = in.read()) != -1) {
			if (!Character.isWhitespace(c)) {
				quad[count++] = (byte) c;
			}
		}
		if (count == 0) {
			return false;
		}
		try {
			// A short last group is decoded without padding; Java's decoder accepts 2 or 3
			// characters but rejects 1.
			decoded = Base64.getDecoder().decode(Arrays.copyOf(quad, count));
		} catch (IllegalArgumentException e) {
			throw new IOException("잘못된 BASE64 데이터입니다.");
		}
		pos = 0;
		return true;
	}
}
