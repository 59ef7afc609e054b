package com.cs.crypto;

import java.util.Base64;

/*
	BASE64 로 인코딩된 문자열 (키값 등) 을 디코딩한다.
* */
public class Base64Helper {
	public static byte[] decode(String b64str) {
		return Base64.getDecoder().decode(b64str.trim());
	}
}
