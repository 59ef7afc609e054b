/*
 * Implements FileCipher on a JCE-style provider that is registered once when the class loads, and
 * stores ciphertext as Base64 text. engineInit turns key bytes into a SecretKey. engineProcess
 * opens the files and delegates to engineCipher, which builds a fresh Cipher from algName and the
 * stored key and streams the data through it. Init must therefore succeed before encrypt or
 * decrypt, since engineCipher uses whatever secretKey was last set.
 */
package com.cs.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import signgate.javax.crypto.BadPaddingException;
import signgate.javax.crypto.Cipher;
import signgate.javax.crypto.IllegalBlockSizeException;
import signgate.javax.crypto.NoSuchPaddingException;
import signgate.javax.crypto.SecretKey;
import signgate.javax.crypto.SecretKeyFactory;
import signgate.javax.crypto.spec.SecretKeySpec;
import signgate.provider.SignGATE;

public class SBlockFileCipher extends FileCipher {
	protected static String PROVIDER_NAME = "SignGATE";
	/**
	 * Read chunk size in bytes: a 25000-byte input reaches the cipher as chunks of 10240, 10240
	 * and 4520.
	 */
	protected static int BUFFER_SIZE = 10240;

	// Register the SignGATE provider once for this class
	static {
		Security.addProvider(new SignGATE());
	}

	protected Cipher cipher = null;
	protected SecretKey secretKey = null;

	public SBlockFileCipher() {
		this("SEED/CBC/PKCS5");
	}

	public SBlockFileCipher(String algorithm) {
		super(algorithm);
	}

	/**
	 * A null key falls back to the Base64 key in the filecipher.key system property. It re-enters
	 * through init(String), which decodes that key and calls back here with bytes.
	 */
	protected boolean engineInit(byte[] keyBytes) {
		if (keyBytes == null) { // 기본 키는 설정 filecipher.key (Base64) 에서
			return init(System.getProperty("filecipher.key"));
		}

		// The key factory needs only the cipher family, so "SEED/CBC/PKCS5" yields "SEED"; a name
		// with no slash comes back whole as the first token.
		StringTokenizer st = new StringTokenizer(algName, "/");
		String algorithm = (st.hasMoreTokens()) ? st.nextToken() : algName;

		try {
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
					algorithm, PROVIDER_NAME);
			KeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
			this.secretKey = keyFactory.generateSecret(keySpec);
			return true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(System.err);
			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
		} catch (NoSuchProviderException e) {
			e.printStackTrace(System.err);
			errorMsg = "암호화모듈이 등록되지않아서 암호화처리중 오류가 발생하였습니다.";
		} catch (InvalidKeySpecException e) {
			e.printStackTrace(System.err);
			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
		}

		return false;
	}

	protected boolean engineProcess(File input, File output) {
		if (input.exists() && input.isFile()) {
			FileInputStream is = null;
			FileOutputStream out = null;
			try {
				is = new FileInputStream(input);
				// Opening the output creates or truncates it before any data is processed, so a
				// later failure leaves an empty or partial file.
				out = new FileOutputStream(output);
				return this.engineCipher(is, out);
			} catch (IOException e) {
				e.printStackTrace(System.err);
				errorMsg = e.getMessage();
			} finally {
				// Both streams are closed here even after the return inside the try. Close errors
				// are swallowed so they cannot replace the result.
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
					}
			}
		} else {
			errorMsg = "입력 파일이 존재하지 않거나 파일의 형식이 아닙니다. : filename = "
					+ input.getAbsolutePath();
		}

		return false;
	}

	protected boolean engineCipher(InputStream is, OutputStream out) {
		// Ciphertext is Base64 on both sides: decryption decodes the input before the cipher sees
		// it, and encryption encodes the cipher's output. A file written by encrypt is therefore
		// what decrypt expects.
		if (crypto_mode == Cipher.DECRYPT_MODE) {
			is = new Base64InputStream(is);
		} else if (crypto_mode == Cipher.ENCRYPT_MODE) {
			out = new Base64OutputStream(out);
		}

		try {
			// A new Cipher is built on every call with the full transformation name and the mode
			// last set by encrypt or decrypt.
			this.cipher = Cipher.getInstance(algName, PROVIDER_NAME);
			this.cipher.init(crypto_mode, this.secretKey);

			byte[] buffer = new byte[BUFFER_SIZE];
			int readed = 0;

			while ((readed = is.read(buffer)) > 0) {
				// update may hold back trailing bytes that do not fill a whole block; doFinal
				// releases them.
				out.write(cipher.update(buffer, 0, readed));
			}
			// doFinal with zero new bytes completes the last block. It pads when encrypting and
			// checks and strips padding when decrypting. Bad padding or a ciphertext length that
			// is not a whole number of blocks surfaces as the exceptions below.
			out.write(cipher.doFinal(buffer, 0, 0));
			// The streams are flushed but not closed, so with the stream overloads the caller
			// keeps ownership and must close them.
			out.flush();
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace(System.err);
			errorMsg = ioe.getMessage();
		} catch (BadPaddingException bpe) {
			bpe.printStackTrace(System.err);
			errorMsg = "잘못된 데이터가 전달되어 암호화처리중 오류가 발생하였습니다.";
		} catch (IllegalBlockSizeException ibse) {
			ibse.printStackTrace(System.err);
			errorMsg = "잘못된 데이터가 전달되어 암호화처리중 오류가 발생하였습니다.";
		} catch (InvalidKeyException ike) {
			ike.printStackTrace(System.err);
			errorMsg = "잘못된 키값이 사용되어 암호화처리중 오류가 발생하였습니다.";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace(System.err);
			errorMsg = "잘못된 알고리즘이 사용되어 암호화처리중 오류가 발생하였습니다.";
		} catch (NoSuchProviderException e) {
			e.printStackTrace(System.err);
			errorMsg = "암호화모듈이 등록되지않아서 암호화처리중 오류가 발생하였습니다.";
		} catch (NoSuchPaddingException nspad) {
			nspad.printStackTrace(System.err);
			errorMsg = "잘못된 알고리즘이 사용되어 암호화처리중 오류가 발생하였습니다.";
		}

		return false;
	}

	/**
	 * Runs a round trip on fixed paths: it loads the key from the system property, encrypts the
	 * file, loads the key again and decrypts the result to a third file. Any failure prints
	 * errorMsg and exits with status 0.
	 */
	public static void main(String[] args) {
		String input = "c://temp/a.jpg";
		String output = "c://temp/b.jpg";
		String plain = "c://temp/c.jpg";

		FileCipher crypto = new SBlockFileCipher();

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
