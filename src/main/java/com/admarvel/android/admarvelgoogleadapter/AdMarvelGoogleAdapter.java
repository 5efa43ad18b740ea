/*
 * Bridges the AdMarvel ad framework to the Google AdSense banner view. loadAd copies attributes
 * from the parsed ad-server XML onto the AdMarvelAd, and marks it as an error with code 306 when a
 * required id or name is missing. requestNewAd then reads those values back to build an
 * AdSenseSpec and show it in a new GoogleAdView. requestNewAd also stores the listener and ad in
 * fields that the inner listener reads when the view reports a click, a finished fetch or a
 * failure. The interstitial and activity lifecycle methods do nothing here.
 */
package com.admarvel.android.admarvelgoogleadapter;

import android.content.Context;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.google.ads.AdSenseSpec;
import com.google.ads.AdViewListener;
import com.google.ads.GoogleAdView;

import java.util.Map;

public class AdMarvelGoogleAdapter extends AdMarvelAdapter{

    /**
     * One listener instance is attached to every view this adapter creates, and it reads the two
     * fields below at callback time.
     */
    private InternalGoogleListener internalGoogleListener = new InternalGoogleListener();
    /**
     * Set by each requestNewAd call, so callbacks always report to the latest listener and ad; the
     * inner listener checks for null in case a callback comes before any request.
     */
    private AdMarvelAdapterListener adMarvelAdapterListener;
    private AdMarvelAd adMarvelAd;

    protected void initialize(Context context, Map publisherIds, AdMarvelInitializeListener initializeListener) {
        throw new java.lang.AbstractMethodError();
    }

    protected void uninitialize(Context context, Map publisherIds) {
        throw new java.lang.AbstractMethodError();
    }

    /**
     * @param adMarvelAd
     * @param adMarvelXMLReader
     */
    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd,AdMarvelXMLReader adMarvelXMLReader) {
        AdMarvelXMLElement adXMLElement = adMarvelXMLReader.getParsedXMLData();

        // Each required attribute that is missing or empty marks the ad as ERROR with code 306,
        // but parsing continues. A later miss overwrites the reason: with both pubid and appname
        // absent, the reason ends as "Missing SDK app name".
        String attribute = adXMLElement.getAttributes().get("pubid");
        if (attribute != null && attribute.length() > 0) {
            adMarvelAd.setPubId(attribute);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK publisher id");
        }

        // Only a case-insensitive "true" enables test mode; an absent value or anything else, such
        // as "yes", sets it to false.
        attribute = adXMLElement.getAttributes().get("test");
        if (attribute != null && attribute.equalsIgnoreCase("true")) {
            adMarvelAd.setTest(true);
        } else {
            adMarvelAd.setTest(false);
        }

        // Stored raw and possibly null; requestNewAd turns these strings into AdSense enums.
        adMarvelAd.setExpandDirection(adXMLElement.getAttributes().get("expand"));
        adMarvelAd.setAdFormat(adXMLElement.getAttributes().get("adsize"));

        attribute = adXMLElement.getAttributes().get("channelid");
        if (attribute != null && attribute.length() > 0) {
            adMarvelAd.setChannelId(attribute);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK channel id");
        }

        attribute = adXMLElement.getAttributes().get("companyname");
        if (attribute != null && attribute.length() > 0) {
            adMarvelAd.setCompanyName(attribute);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK company name");
        }

        attribute = adXMLElement.getAttributes().get("appname");
        if (attribute != null && attribute.length() > 0) {
            adMarvelAd.setAppName(attribute);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK app name");
        }

        // Optional, so a missing value leaves the ad unchanged and raises no error.
        attribute = adXMLElement.getAttributes().get("keywordscontenturl");
        if (attribute != null && attribute.length() > 0) {
            adMarvelAd.setKeywordsContentUrl(attribute);
        }

        return adMarvelAd;
    }

    public View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> targettingParams, int backgroundColor, int textFontColor) {

        this.adMarvelAdapterListener = adMarvelAdapterListener;
        this.adMarvelAd = adMarvelAd;

        // Matches case-insensitively: "t" gives TOP and "b" gives BOTTOM. Any other non-null
        // string keeps TOP.
        AdSenseSpec.ExpandDirection expandDirection = AdSenseSpec.ExpandDirection.TOP;
        if (adMarvelAd.getExpandDirection() != null && adMarvelAd.getExpandDirection().length() > 0) {
            if (adMarvelAd.getExpandDirection().equalsIgnoreCase("t")) {
                expandDirection = AdSenseSpec.ExpandDirection.TOP;
            }
            if (adMarvelAd.getExpandDirection().equalsIgnoreCase("b")) {
                expandDirection = AdSenseSpec.ExpandDirection.BOTTOM;
            }
        }

        // Only "320x50" and "320x250" are recognised, and "320x250" selects the 300x250 format;
        // any other non-null string keeps 320x50.
        AdSenseSpec.AdFormat adFormat = AdSenseSpec.AdFormat.FORMAT_320x50;
        if (adMarvelAd.getAdFormat() != null && adMarvelAd.getAdFormat().length() > 0) {
            if (adMarvelAd.getAdFormat().equalsIgnoreCase("320x50")) {
                adFormat = AdSenseSpec.AdFormat.FORMAT_320x50;
            }
            if (adMarvelAd.getAdFormat().equalsIgnoreCase("320x250")) {
                adFormat = AdSenseSpec.AdFormat.FORMAT_300x250;
            }
        }

        GoogleAdView adView = new GoogleAdView(context);
        // Built from the values loadAd stored, which may be null if loadAd flagged them as
        // missing.
        AdSenseSpec adSpec = new AdSenseSpec(adMarvelAd.getPubId())
        .setCompanyName(adMarvelAd.getCompanyName()).setAppName(adMarvelAd.getAppName())
        .setChannel(adMarvelAd.getChannelId())
        .setAdTestEnabled(adMarvelAd.isTest());

        // Only the "KEYWORDS" entry of the targeting map is used, and an empty value is skipped.
        if(targettingParams != null){
            String keywords = targettingParams.get("KEYWORDS");
            if(keywords != null && keywords.length() > 0){
            adSpec.setKeywords(keywords);
            }
        }

        // The spec gets a direction or format only when the XML supplied one, so the local
        // defaults above matter only for unrecognised strings.
        if(adMarvelAd.getExpandDirection() != null){
        adSpec.setExpandDirection(expandDirection);
        }
        if(adMarvelAd.getAdFormat() != null){
        adSpec.setAdFormat(adFormat);
        }
        if(adMarvelAd.getKeywordsContentUrl() != null){
            adSpec.setWebEquivalentUrl(adMarvelAd.getKeywordsContentUrl());
        }
        adView.setBackgroundColor(backgroundColor);

        // The listener is attached before showAds so that fetch callbacks started by that call
        // reach it.
        adView.setAdViewListener(internalGoogleListener);
        adView.showAds(adSpec);
        return adView;
    }

    protected void requestIntersitialNewAd(
            AdMarvelInterstitialAdapterListener interstitialAdapterListener,
            Context context, AdMarvelAd adMarvelAd,
            Map<String, String> targetParams, int backgroundColor,
            int textColor) {
        // NOT SUPPORTED

    }

    protected void displayInterstitial(Context context, String placementId){
        // NOT SUPPORTED
    }

    protected void onStartActivity(Context context, Map<SDKAdNetwork, String> publisherIds){

    }

    protected void onStopActivity(Context context, Map<SDKAdNetwork, String> publisherIds){

    }

    private class InternalGoogleListener implements  AdViewListener{

        public void onClickAd() {

            if (adMarvelAdapterListener != null) {
                // Clicks are forwarded with a null argument rather than a URL.
                adMarvelAdapterListener.onClickAd(null);
            }

        }

        public void onFinishFetchAd() {

            if (adMarvelAdapterListener != null) {
                // A finished fetch counts as success and passes on the ad saved by the latest
                // request.
                adMarvelAdapterListener.onReceiveAd(adMarvelAd);
            }
        }

        public void onStartFetchAd() {

        }

        public void onAdFetchFailure() {
            if (adMarvelAdapterListener != null) {
                // Every fetch failure is reported with code 205 and the matching reason from
                // Utils.
                adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
            }
        }

    }

    @Override
    protected String getAdnetworkSDKVersionInfo() {
        // Returns a fixed string because no version details of the Google SDK are read.
        return "version: N/A; date: N/A";
    }

    @Override
    public String getAdapterVersion() {

        // Reads the constant from this package's Version class.
        return Version.ADAPTER_VERSION;
    }

}
