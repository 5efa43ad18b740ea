package com.zentezo.vending.auth2;

/**
 * A parsed user authorization (MM_User_Authorization). appId, channelId and imsi carry the
 * request's PayCode, AppID and imsi hash; startTime and endTime are epoch milliseconds.
 */
public class AuthLicense {
	public String appId;
	public String channelId;
	public String imsi;
	public long startTime;
	public long endTime;
	private String programId;

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramId() {
		return programId;
	}

	/**
	 * Returns appId because parseLicense stores the license's PayCode there.
	 */
	public String getPayCode() {
		return appId;
	}
}
