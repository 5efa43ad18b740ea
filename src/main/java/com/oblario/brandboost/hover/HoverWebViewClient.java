/*
 * Watches the hover's web view load and feeds the result back into the hover's state. An error is
 * handed to the hover as a failed load. A finished page sets the hover's page-loaded flag and,
 * once the hover reports its UI ready, shows the content and signals readiness. The other
 * callbacks only log.
 */
package com.oblario.brandboost.hover;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblario.brandboost.util.BrandBoostLog;

class HoverWebViewClient extends WebViewClient {
    final HoverView hover;

    HoverWebViewClient(HoverView hover) {
        this.hover = hover;
    }
@Override
        public void onReceivedError(WebView view,
                                    int errorCode,
                                    String description,
                                    String failingUrl) {
            BrandBoostLog.logInfo(HoverView.TAG, "Failed to load hover HTML. " +
                    "errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
            hover.onLoadFailed();
        }

@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            BrandBoostLog.logVerbose(HoverView.TAG, "onPageStarted " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BrandBoostLog.logVerbose(HoverView.TAG, "onPageFinished: " + url);

            if (!hover.loadFailed) {
                // A web view can deliver onPageFinished more than once. Checking readiness first
                // makes a repeat call only log once the hover is ready, so showContent and
                // onHoverReady do not run again.
                if (!hover.isUiReady()) {

                    hover.pageLoaded = true;

                    // Readiness is checked again after the flag is set. If the hover still reports
                    // not ready, the flag stays set and nothing is shown yet.
                    if (hover.isUiReady()) {
                        hover.showContent();
                        hover.onHoverReady();
                    } else {
                        BrandBoostLog.logVerbose(HoverView.TAG, "UI not ready yet.");
                    }
                } else {
                    BrandBoostLog.logVerbose(HoverView.TAG, "onPageFinished and UI ready");
                }
            } else {
                // The load already failed; later callbacks from the web view are ignored.
                BrandBoostLog.logInfo(HoverView.TAG, "Hover load was marked as failed. onPageFinished ignored.");
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            BrandBoostLog.logVerbose(HoverView.TAG, "onLoadResource " + url);
        }

}
