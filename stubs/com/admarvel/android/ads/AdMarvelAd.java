// Stand-in for the AdMarvel SDK's ad record (com.admarvel.android.ads.AdMarvelAd), which can't be
// had here: what an ad answer and its network adapter say about one ad. Called members only.
package com.admarvel.android.ads;

public class AdMarvelAd {
	public enum AdType { ERROR }

	private AdType adType;
	private int errorCode;
	private String errorReason;
	private String pubId;
	private String channelId;
	private String companyName;
	private String appName;
	private String expandDirection;
	private String adFormat;
	private String keywordsContentUrl;
	private boolean test;

	public AdType getAdType() { return adType; }
	public void setAdType(AdType adType) { this.adType = adType; }
	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
	public String getErrorReason() { return errorReason; }
	public void setErrorReason(String errorReason) { this.errorReason = errorReason; }
	public String getPubId() { return pubId; }
	public void setPubId(String pubId) { this.pubId = pubId; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getExpandDirection() { return expandDirection; }
	public void setExpandDirection(String expandDirection) { this.expandDirection = expandDirection; }
	public String getAdFormat() { return adFormat; }
	public void setAdFormat(String adFormat) { this.adFormat = adFormat; }
	public String getKeywordsContentUrl() { return keywordsContentUrl; }
	public void setKeywordsContentUrl(String keywordsContentUrl) { this.keywordsContentUrl = keywordsContentUrl; }
	public boolean isTest() { return test; }
	public void setTest(boolean test) { this.test = test; }
}
