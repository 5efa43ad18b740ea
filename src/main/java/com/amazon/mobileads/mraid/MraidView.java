package com.amazon.mobileads.mraid;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for an MRAID 1.0 ad: the markup gets a small mraid object whose expand, close and open
 * calls come back here as mraid:// URLs.
 */
public class MraidView extends WebView {

    public enum ViewState {
        LOADING, DEFAULT, EXPANDED, HIDDEN
    }

    static final String MRAID_SCHEME = "mraid";

    /**
     * The script keeps the state in s and the listeners for each event in l. The first setState,
     * which leaves 'loading', fires 'ready' before 'stateChange'. f loops over a copy of each
     * list, so a handler can remove itself while the event is firing.
     */
    private static final String MRAID_BRIDGE = "<script>(function(){var s='loading',l={};"
            + "function f(e,a){(l[e]||[]).slice().forEach(function(h){h.apply(null,a);});}"
            + "window.mraid={getVersion:function(){return '1.0';},getState:function(){return s;},"
            + "isViewable:function(){return s!='hidden';},"
            + "addEventListener:function(e,h){(l[e]=l[e]||[]).push(h);},"
            + "removeEventListener:function(e,h){l[e]=(l[e]||[]).filter(function(x){return x!==h;});},"
            + "expand:function(){location.href='mraid://expand';},close:function(){location.href='mraid://close';},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
            + "setState:function(n){var r=s=='loading';s=n;if(r)f('ready',[]);f('stateChange',[n]);}};})();</script>";

    private final AdViewInterface mAdViewInterface;
    private final MraidDisplayController mDisplayController;

    MraidView(AdViewInterface adViewInterface) {
        super(adViewInterface.getContext());
        mAdViewInterface = adViewInterface;
        mDisplayController = new MraidDisplayController(this, adViewInterface);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
    }

    MraidDisplayController getDisplayController() {
        return mDisplayController;
    }

    void loadHtml(String html) {
        loadDataWithBaseURL(null, MRAID_BRIDGE + html, "text/html", "utf-8", null);
        // Moving to DEFAULT is what lets expand work, since the controller's expand ignores every
        // other state.
        mDisplayController.setState(ViewState.DEFAULT);
    }

    /**
     * Runs an mraid:// command of the ad; other URLs are clicks
     */
    boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!MRAID_SCHEME.equals(uri.getScheme()))
            return AdView.openClickedUrl(mAdViewInterface, url);

        String command = uri.getHost();
        if ("expand".equals(command)) {
            mDisplayController.expand();
        } else if ("close".equals(command)) {
            mDisplayController.close();
        } else if ("open".equals(command) && uri.getQueryParameter("url") != null) {
            AdView.openClickedUrl(mAdViewInterface, uri.getQueryParameter("url"));
        }
        return true;
    }
}
