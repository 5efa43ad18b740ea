// Stand-in for Google's ad request spec (com.google.ads.AdSenseSpec), which can't be had here: what
// GoogleAdView asks the ad server for, as query parameters. Called members only.
package com.google.ads;

import java.net.URLEncoder;

public class AdSenseSpec {
	public enum ExpandDirection { TOP, BOTTOM }

	public enum AdFormat {
		FORMAT_320x50("320x50"), FORMAT_300x250("300x250");

		final String size;

		AdFormat(String size) {
			this.size = size;
		}
	}

	private final StringBuilder query = new StringBuilder();

	public AdSenseSpec(String clientId) {
		add("client", clientId);
	}

	public AdSenseSpec setCompanyName(String companyName) {
		return add("company", companyName);
	}

	public AdSenseSpec setAppName(String appName) {
		return add("app", appName);
	}

	public AdSenseSpec setChannel(String channel) {
		return add("channel", channel);
	}

	public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) {
		return add("adtest", adTestEnabled ? "on" : "off");
	}

	public AdSenseSpec setKeywords(String keywords) {
		return add("keywords", keywords);
	}

	public AdSenseSpec setExpandDirection(ExpandDirection expandDirection) {
		return add("expand", expandDirection.name().toLowerCase());
	}

	public AdSenseSpec setAdFormat(AdFormat adFormat) {
		return add("format", adFormat.size);
	}

	public AdSenseSpec setWebEquivalentUrl(String url) {
		return add("url", url);
	}

	private AdSenseSpec add(String name, String value) {
		try {
			query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	String toQuery() {
		return query.toString();
	}
}
