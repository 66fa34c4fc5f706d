package com.velvovia.security.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a plain file into the same path plus "-enc" and deletes the plain file, so only one
 * of the two stays. AES-128 in CBC mode with PKCS5 padding; the key is derived from the
 * passphrase with PBKDF2 (HMAC-SHA1, 10000 rounds) and a random salt. The encrypted file is the
 * 16-byte salt, the 16-byte IV, then the cipher text.
 */
public class Encrypter extends AsyncTask<Void, Void, Boolean> {

	static final String ENCRYPTED_SUFFIX = "-enc";
	static final String CIPHER = "AES/CBC/PKCS5Padding";
	static final int SALT_LENGTH = 16;
	static final int IV_LENGTH = 16;
	static final int KEY_ROUNDS = 10000;
	static final int KEY_BITS = 128;

	File fileToEncrypt;
	String passphrase;
	OnEncryptionFinished encryptionListener;

	public interface OnEncryptionFinished {
		void onEncryptionFinished(boolean wasEncryptSuccessfull);
	}

	public Encrypter(File fileToEncrypt, String passphrase) {
		this.fileToEncrypt = fileToEncrypt;
		this.passphrase = passphrase;
	}

	public void setListener(OnEncryptionFinished listener) {
		this.encryptionListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return encrypt();
	}

	@Override
	protected void onPostExecute(Boolean wasEncryptSuccessfull) {
		if (encryptionListener != null) {
			encryptionListener.onEncryptionFinished(wasEncryptSuccessfull);
		}
	}

	/**
	 * Encrypts on the calling thread and returns whether it worked; the listener is called only
	 * when the task runs as an AsyncTask. A plain file that is gone while its "-enc" copy is
	 * there counts as already encrypted.
	 */
	public boolean encrypt() {
		File encryptedFile = new File(fileToEncrypt.getAbsolutePath() + ENCRYPTED_SUFFIX);
		if (!fileToEncrypt.exists()) {
			return encryptedFile.exists();
		}
		try {
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			SecureRandom random = new SecureRandom();
			random.nextBytes(salt);
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, createKey(passphrase, salt), new IvParameterSpec(iv));

			InputStream in = new BufferedInputStream(new FileInputStream(fileToEncrypt));
			try {
				OutputStream out = new BufferedOutputStream(new FileOutputStream(encryptedFile));
				try {
					out.write(salt);
					out.write(iv);
					out = new CipherOutputStream(out, cipher);
					copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			encryptedFile.delete();
			return false;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			encryptedFile.delete();
			return false;
		}
		return fileToEncrypt.delete();
	}

	static SecretKeySpec createKey(String passphrase, byte[] salt) throws GeneralSecurityException {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), salt, KEY_ROUNDS, KEY_BITS);
		byte[] key = keyFactory.generateSecret(keySpec).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
