package com.velvovia.security.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decrypts a file written by {@link Encrypter} (a path ending in "-enc") back to the path without
 * "-enc" and deletes the "-enc" file, so only one of the two stays. A wrong passphrase leaves the
 * "-enc" file as it was.
 */
public class Decrypter extends AsyncTask<Void, Void, Boolean> {

	File fileToDecrypt;
	String passphrase;
	OnDecryptionFinished decryptionListener;

	public interface OnDecryptionFinished {
		void decryptionFinished(boolean wasSecureSuccessfull);
	}

	public Decrypter(File fileToDecrypt, String passphrase) {
		this.fileToDecrypt = fileToDecrypt;
		this.passphrase = passphrase;
	}

	public void setListener(OnDecryptionFinished listener) {
		this.decryptionListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return decrypt();
	}

	@Override
	protected void onPostExecute(Boolean wasSecureSuccessfull) {
		if (decryptionListener != null) {
			decryptionListener.decryptionFinished(wasSecureSuccessfull);
		}
	}

	/**
	 * A "-enc" file that is gone while the plain file is there counts as already decrypted.
	 */
	boolean decrypt() {
		String encryptedPath = fileToDecrypt.getAbsolutePath();
		if (!encryptedPath.endsWith(Encrypter.ENCRYPTED_SUFFIX)) {
			return false;
		}
		File decryptedFile = new File(encryptedPath.substring(0, encryptedPath.length()
				- Encrypter.ENCRYPTED_SUFFIX.length()));
		if (!fileToDecrypt.exists()) {
			return decryptedFile.exists();
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(
					fileToDecrypt)));
			try {
				byte[] salt = new byte[Encrypter.SALT_LENGTH];
				byte[] iv = new byte[Encrypter.IV_LENGTH];
				in.readFully(salt);
				in.readFully(iv);
				Cipher cipher = Cipher.getInstance(Encrypter.CIPHER);
				cipher.init(Cipher.DECRYPT_MODE, Encrypter.createKey(passphrase, salt),
						new IvParameterSpec(iv));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(decryptedFile));
				try {
					decryptInto(in, out, cipher);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			decryptedFile.delete();
			return false;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			decryptedFile.delete();
			return false;
		}
		return fileToDecrypt.delete();
	}

	/**
	 * Uses update/doFinal rather than CipherInputStream, so a wrong key (bad padding) is reported
	 * instead of silently giving a cut file.
	 */
	private void decryptInto(InputStream in, OutputStream out, Cipher cipher) throws IOException,
			GeneralSecurityException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			byte[] plain = cipher.update(buffer, 0, read);
			if (plain != null) {
				out.write(plain);
			}
		}
		out.write(cipher.doFinal());
	}

}
