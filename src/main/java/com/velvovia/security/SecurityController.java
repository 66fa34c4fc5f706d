/*
 * Coordinates encryption and decryption of audio files and reports each outcome through
 * SecurityControllerCallbacks. Each request first asks SecurityGeneral whether the file is already
 * in the target state. If it is, the controller reports true at once on the calling thread.
 * Otherwise an Encrypter or Decrypter task runs via AsyncTaskUtil.executeParallel and calls back
 * into this object, which forwards the result to the registered callbacks. Set the listener before
 * requesting work.
 */
package com.velvovia.security;

import android.util.Log;

import com.velvovia.application.VelvoVia;
import com.velvovia.security.util.Decrypter;
import com.velvovia.security.util.Encrypter;
import com.velvovia.security.util.SecurityGeneral;
import com.velvovia.util.AsyncTaskUtil;

import java.io.File;

public class SecurityController implements Decrypter.OnDecryptionFinished, Encrypter.OnEncryptionFinished {

	static final String LOG_TAG = "SecurityController";

	protected SecurityControllerCallbacks securityControllerCallbacks;

	VelvoVia yopegu = ((VelvoVia) VelvoVia.getYopeguContext());

	public interface SecurityControllerCallbacks {

		public void stationDecrypted(boolean isDecrypted);

		public void stationEncrypted(boolean isEncrypted);
	}

	public void setListener(SecurityControllerCallbacks callbacks) {
		securityControllerCallbacks = callbacks;
	}

	public void encryptAudioFile(File fileToEncrypt, String passphrase) {
		if (SecurityGeneral.isFileEncrypted(fileToEncrypt)) {
			Log.i(LOG_TAG, "Already encrypted");
			securityControllerCallbacks.stationEncrypted(true);
		} else {
			Encrypter encrypter = new Encrypter(fileToEncrypt, passphrase);
			encrypter.setListener(this);
			AsyncTaskUtil.executeParallel(encrypter, new Void[] {});
		}
	}

	/**
	 * Protected, so a subclass resolves the file and passphrase and then calls in here.
	 */
	protected void decryptAudioFile(File fileToDecrypt, String passphrase) {
		if (SecurityGeneral.isFileDecrypted(fileToDecrypt)) {
			Log.i(LOG_TAG, "Already decrypted");
			securityControllerCallbacks.stationDecrypted(true);
		} else {
			Decrypter decrypter = new Decrypter(fileToDecrypt, passphrase);
			decrypter.setListener(this);
			AsyncTaskUtil.executeParallel(decrypter, new Void[] {});
		}
	}

	@Override
	public void decryptionFinished(boolean wasSecureSuccessfull) {
		securityControllerCallbacks.stationDecrypted(wasSecureSuccessfull);
	}

	@Override
	public void onEncryptionFinished(boolean wasEncryptSuccessfull) {
		// If no listener is registered, the encryption result is dropped without notice.
		if (securityControllerCallbacks != null) {
			securityControllerCallbacks.stationEncrypted(wasEncryptSuccessfull);
		}
	}

}
