/*
 * Shows an MRAID ad. loadAd builds a new MraidView from the adapter's HTML parameters, makes it
 * the container's only child and reports the load and impression. The other methods act through
 * the view's display controller and do nothing before loadAd or after invalidate.
 */
package com.amazon.mobileads.mraid;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.mobileads.AmazonAdOptions.AmazonAdType;

/** Shows an MRAID 1.0 ad in an MraidView */
class MraidAdapter extends BaseAdapter {

    static final String TYPE = "mraid";

    private MraidView mMraidView;

    @Override
    public void loadAd() {
        mMraidView = new MraidView(mAdViewInterface);
        // setInitialScale takes a percentage, so a factor of 1.5 at density 2 gives 300; a factor
        // of zero or less keeps the web view's default scale.
        if (mScalingFactor > 0)
            mMraidView.setInitialScale((int) (mScalingFactor * mDensity * 100));
        mMraidView.loadHtml(mParams);
        mAdViewInterface.removeAllViews();
        mAdViewInterface.addView(mMraidView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mAdViewInterface.adLoaded(AmazonAdType.MRAID_1);
        mAdViewInterface.trackNativeImpression();
    }

    @Override
    public boolean sendCommandToAdapter(String command, String argument) {
        if (mMraidView != null && "close".equals(command))
            return mMraidView.getDisplayController().close();
        return false;
    }

    @Override
    public void invalidate() {
        if (mMraidView != null) {
            // detach runs before destroy, so the view leaves the layout or the expansion without
            // firing the adClosed callbacks that close would.
            mMraidView.getDisplayController().detach();
            mMraidView.destroy();
            mMraidView = null;
        }
        super.invalidate();
    }

    @Override
    public void prepareToGoAway() {
        // Only an expanded ad is collapsed here; an ad in its default state stays as it is.
        if (mMraidView != null && mMraidView.getDisplayController().getState() == MraidView.ViewState.EXPANDED)
            mMraidView.getDisplayController().close();
    }
}
