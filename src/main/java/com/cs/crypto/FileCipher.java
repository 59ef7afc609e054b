/*
 * Sets up a key-then-process contract for file and stream ciphers. Callers first call an init
 * overload to set the key, then call encrypt or decrypt. When any call returns false, they read
 * getErrorMessage, because errors are recorded in errorMsg rather than thrown. Each encrypt or
 * decrypt stores its mode in crypto_mode and hands off to engineProcess for files or engineCipher
 * for streams, which subclasses implement.
 */
package com.cs.crypto;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

public abstract class FileCipher {
	protected String algName = null;
	protected String errorMsg = null;
	/**
	 * Holds Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Each encrypt or decrypt call overwrites it
	 * just before the engine reads it, so an instance carries one operation's mode at a time.
	 */
	protected int crypto_mode = 0;

	public FileCipher() {
		this("SEED/CBC/PKCS5");
	}

	public FileCipher(String algorithm) {
		this.algName = algorithm;
	}

	/**
	 * Passes a null key, leaving the subclass to pick a default key.
	 */
	public boolean init() {
		return this.engineInit(null);
	}

	/**
	 * The Base64 text is decoded to raw key bytes first. A decode failure sets errorMsg and
	 * returns false without reaching engineInit.
	 */
	public boolean init(String strBase64Key) {
		byte[] keyBytes = null;
		try {
			keyBytes = Base64Helper.decode(strBase64Key);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			errorMsg = "잘못된 키값이 전달되었습니다.";
			return false;
		}
		return this.init(keyBytes);
	}

	public boolean init(byte[] keyBytes) {
		return this.engineInit(keyBytes);
	}

	public boolean encrypt(String input, String output) {
		return this.encrypt(new File(input), new File(output));
	}

	public boolean encrypt(File input, File output) {
		this.crypto_mode = Cipher.ENCRYPT_MODE;
		return this.engineProcess(input, output);
	}

	public boolean encrypt(InputStream is, OutputStream out) {
		this.crypto_mode = Cipher.ENCRYPT_MODE;
		return this.engineCipher(is, out);
	}

	public boolean decrypt(String input, String output) {
		return this.decrypt(new File(input), new File(output));
	}

	public boolean decrypt(File input, File output) {
		this.crypto_mode = Cipher.DECRYPT_MODE;
		return this.engineProcess(input, output);
	}

	public boolean decrypt(InputStream is, OutputStream out) {
		this.crypto_mode = Cipher.DECRYPT_MODE;
		return this.engineCipher(is, out);
	}

	public String getErrorMessage() {
		return this.errorMsg;
	}

	protected abstract boolean engineInit(byte[] keyBytes);

	protected abstract boolean engineProcess(File input, File output);

	protected abstract boolean engineCipher(InputStream is, OutputStream out);

	public static void main(String[] args) {
		String input = "c://temp/a.jpg";
		String output = "c://temp/b.jpg";
		String plain = "c://temp/c.jpg";

		FileCipher crypto = new BlockFileCipher();

		if (crypto.init() == false) {
			System.out.println(crypto.getErrorMessage());
			System.exit(0);
		}

		if (crypto.encrypt(input, output) == false) {
			System.out.println(crypto.getErrorMessage());
			System.exit(0);
		}

		System.out.println("암호화 수행완료");

		if (crypto.init() == false) {
			System.out.println(crypto.getErrorMessage());
			System.exit(0);
		}

		if (crypto.decrypt(output, plain) == false) {
			System.out.println(crypto.getErrorMessage());
			System.exit(0);
		}

		System.out.println("복호화 수행완료");
	}
}
