// Stand-in for Parse's Twitter utils class com.parse.twitter.Twitter (its sign-in needs Twitter's
// service, which is not rebuilt): keeps the consumer key and secret and the user's screen name.
package com.parse.twitter;

public class Twitter {
	private String consumerKey;
	private String consumerSecret;
	private String screenName;

	public String getConsumerKey() {
		return consumerKey;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public String getConsumerSecret() {
		return consumerSecret;
	}

	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
