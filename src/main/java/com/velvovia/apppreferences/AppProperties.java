/*
 * Holds the service identifiers and keys the app reads as compile-time string constants, including
 * the key pair id and key file name that CloudFrontManager uses to sign CloudFront URLs.
 */
package com.velvovia.apppreferences;

public class AppProperties {
	
	public static final String APLICATION_ID           = "YOUR_PARSE_APPLICATION_ID";
	public static final String TESTFLIGHT_TOKEN        = "YOUR_TESTFLIGHT_TOKEN";
	public static final String DISTIMOSDK_TOKEN        = "YOUR_DISTIMO_SDK_TOKEN";
	public static final String CLIENT_KEY              = "YOUR_PARSE_CLIENT_KEY";
	public static final String MAPBOX_ID               = "YOUR_MAPBOX_MAP_ID";
	public static final String TWITTER_CONSUMER_KEY    = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String BASE_64_KEY             = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	//CloudFront Details
	public static final String keyPairId =  "YOUR_CLOUDFRONT_KEY_PAIR_ID";
	/**
	 * An asset name, not a file path: CloudFrontManager opens it through the application's
	 * AssetManager and passes its raw bytes as the DER private key for signing.
	 */
	public static final String privateKeyFileName = "rsa_private_key.der";

	
}
