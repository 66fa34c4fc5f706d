package com.velvovia.cloudfront;

import android.content.res.AssetManager;

import com.velvovia.application.VelvoVia;
import com.velvovia.apppreferences.AppProperties;

import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jets3t.service.CloudFrontService;
import org.jets3t.service.CloudFrontServiceException;
import org.jets3t.service.utils.ServiceUtils;

public class CloudFrontManager {
	

	/**
	 * Returns a canned-policy signed URL valid for one hour. It returns null when the key asset
	 * can't be read, signing fails or the expiry doesn't parse. The provider is added on every
	 * call; addProvider leaves an already installed provider in place.
	 */
	public static String createSignedUrl(String cloudFrontFileUrl) {
		//Add the Bouncy Castle Security Provider
		Security.addProvider(new BouncyCastleProvider());
		
		try {
			byte[] derPrivateKey = transformDerFileIntoArrayOfBytes(AppProperties.privateKeyFileName);
		
			String signedURL = CloudFrontService.signUrlCanned(
					cloudFrontFileUrl,                                                // Resource URL or Stream name
					AppProperties.keyPairId,                                                // Certificate identifier,
				                                                                          //  an active trusted signer for the distribution
					derPrivateKey,                                                      // DER Private key data
					ServiceUtils.parseIso8601Date(createExpirationDateOneHourAfterTheCurrentDate())
																				 // DateLessThan
					);

			return signedURL;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CloudFrontServiceException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static String createExpirationDateOneHourAfterTheCurrentDate() {
		// ISO 8601 with milliseconds in UTC, the form parseIso8601Date reads. For example,
		// called at 13:05 UTC it yields an expiry of 14:05 UTC.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		cal.add( Calendar.HOUR , 1 ) ; //Add the 1 Hour
		return dateFormat.format(cal.getTime());
	} 
	
	private static byte[] transformDerFileIntoArrayOfBytes(String privateKeyFileName) throws IOException {
		
		AssetManager assetManager = VelvoVia.getYopeguContext().getResources().getAssets();
		// The name is relative to the assets folder. A missing file throws IOException, which the
		// caller turns into null.
		InputStream privateKeyAsset = assetManager.open(privateKeyFileName);
		byte[] derPrivateKey = ServiceUtils.readInputStreamToBytes(privateKeyAsset);

		return derPrivateKey;
		
	} 

}
