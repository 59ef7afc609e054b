package com.cs.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/*
	쓰여진 바이트를 BASE64 로 인코딩하여 하위 스트림에 쓴다.
	3 바이트 단위로 인코딩하며, flush() 는 남은 바이트를 패딩과 함께 써서 인코딩을 끝낸다.
* */
public class Base64OutputStream extends FilterOutputStream {
	private byte[] group = new byte[3];
	private int count = 0;

	public Base64OutputStream(OutputStream out) {
		super(out);
	}

	public void write(int b) throws IOException {
		group[count++] = (byte) b;
		if (count == group.length) {
			writeGroup();
		}
	}

	public void flush() throws IOException {
		if (count > 0) {
			writeGroup();
		}
		out.flush();
	}

	private void writeGroup() throws IOException {
		out.write(Base64.getEncoder().encode(Arrays.copyOf(group, count)));
		count = 0;
	}
}
