package com.amazon.mobileads.mraid;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the MRAID state of its view: expand lays the ad over the whole activity, close collapses
 * an expanded ad or else hides it.
 */
class MraidDisplayController extends MraidAbstractController {

    private final AdViewInterface mAdViewInterface;
    /**
     * The state starts as LOADING, so expand and close do nothing until loadHtml moves it to
     * DEFAULT.
     */
    private MraidView.ViewState mState = MraidView.ViewState.LOADING;
    private FrameLayout mExpansionContainer;

    MraidDisplayController(MraidView view, AdViewInterface adViewInterface) {
        super(view);
        mAdViewInterface = adViewInterface;
    }

    MraidView.ViewState getState() {
        return mState;
    }

    void setState(MraidView.ViewState state) {
        mState = state;
        // The names go lower-cased to match the bridge's strings. The mraid&& guard skips the call
        // while the page has no mraid object.
        getView().loadUrl("javascript:window.mraid&&mraid.setState('" + state.name().toLowerCase() + "')");
    }

    void expand() {
        // Only a default ad expands, so a second expand while expanded is ignored.
        if (mState != MraidView.ViewState.DEFAULT)
            return;
        mAdViewInterface.adExpanded();
        // A view can have only one parent, so it must leave the ad view before the container takes
        // it.
        mAdViewInterface.removeView(getView());
        mExpansionContainer = new FrameLayout(getView().getContext());
        mExpansionContainer.addView(getView(), matchParent());
        // The container is laid over the activity's content and fills it.
        mAdViewInterface.getActivity().addContentView(mExpansionContainer, matchParent());
        setState(MraidView.ViewState.EXPANDED);
    }

    /**
     * @return true if the ad was open (expanded or shown) and is now collapsed or hidden
     */
    boolean close() {
        if (mState == MraidView.ViewState.EXPANDED) {
            removeExpansion();
            mAdViewInterface.addView(getView(), matchParent());
            setState(MraidView.ViewState.DEFAULT);
            mAdViewInterface.adClosedExpansion();
            return true;
        } else if (mState == MraidView.ViewState.DEFAULT) {
            // A default ad is hidden rather than removed. A loading or hidden ad falls through and
            // returns false.
            getView().setVisibility(MraidView.GONE);
            setState(MraidView.ViewState.HIDDEN);
            mAdViewInterface.adClosed();
            return true;
        }
        return false;
    }

    /**
     * Takes the view out of the layout or the expansion without reporting it
     */
    void detach() {
        if (mState == MraidView.ViewState.EXPANDED)
            removeExpansion();
        else
            mAdViewInterface.removeView(getView());
        // The state is set directly rather than through setState, so the page is not told.
        mState = MraidView.ViewState.HIDDEN;
    }

    private void removeExpansion() {
        // The container must drop the view before it can be added elsewhere.
        mExpansionContainer.removeView(getView());
        ViewGroup parent = (ViewGroup) mExpansionContainer.getParent();
        // The parent is null if the container was never attached.
        if (parent != null)
            parent.removeView(mExpansionContainer);
        mExpansionContainer = null;
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
