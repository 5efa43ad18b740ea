/*
 * Manages one AdMarvel banner laid over an activity. The constructor gathers a device id for ad
 * targeting and schedules view creation on the UI thread; the host then calls tick with elapsed
 * time and uses showAd or hideAd for visibility and placement. All fields are static, so every
 * instance shares one banner and one state. updateBannerState runs a small state machine, driven
 * by tick and by the receive and failure callbacks, that decides when to request a new ad. View
 * changes are posted through runOnUiThread.
 */
package com.nordanix.android.admarvel;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelView;

public class GluAdMarvel implements AdMarvelView.AdMarvelViewListener  {
	
	// constants
	///////////////////////////////
	
	private static final String TAG = "GluAdMarvel";
	
	private static final String ADMARVEL_PARTNER_ID = "YOUR_ADMARVEL_PARTNER_ID";
	
	/**
	 * UNKNOWN while a request is pending, LOADED after an ad arrives, FAILED after an error,
	 * WAIT_REFRESH while m_refreshTimer counts down.
	 */
	private static final int ADMARVEL_STATE_UNKNOWN 	= 0;
	private static final int ADMARVEL_STATE_LOADED 		= 1;
	private static final int ADMARVEL_STATE_FAILED 		= 2;
	private static final int ADMARVEL_STATE_WAIT_REFRESH = 3;
	
	/**
	 * Delays counted down by tick's dt: a retry delay after a failure, and a refresh delay after a
	 * shown ad that is shorter on Wi-Fi or WiMAX.
	 */
	private static final int ADMARVEL_RETRY_TIMER 			= 15000;
	private static final int ADMARVEL_REFRESH_TIMER_FREQ 	= 15000;		// on Wi-Fi
	private static final int ADMARVEL_REFRESH_TIMER_RARE 	= 30000;		// otherwise
	
	public static final int MINIMUM_REASONABLE_WVGA_DIMENSION = 480;
	public static final int MINIMUM_REASONABLE_DVGA_DIMENSION = 600;
	public static final int MINIMUM_REASONABLE_QXGA_DIMENSION = 1280;
	
	private static final int ADMARVEL_BACKGROUND_COLOR 	= 0x00000000;
	private static final int ADMARVEL_TEXT_BACKGROUND_COLOR = 0x00726D6D;
	private static final int ADMARVEL_TEXT_BORDER_COLOR 	= 0x00000000;
	private static final int ADMARVEL_TEXT_FONT_COLOR 	= 0x00000000;
	
	// banner position values
	private static final int ADMARVEL_POSITION_TOPLEFT		= 0;
	private static final int ADMARVEL_POSITION_TOP 			= 1;
	private static final int ADMARVEL_POSITION_TOPRIGHT 	= 2;
	private static final int ADMARVEL_POSITION_MIDDLELEFT 	= 3;
	private static final int ADMARVEL_POSITION_MIDDLE 		= 4;
	private static final int ADMARVEL_POSITION_MIDDLERIGHT 	= 5;
	private static final int ADMARVEL_POSITION_BOTTOMLEFT 	= 6;
	private static final int ADMARVEL_POSITION_BOTTOM 		= 7;
	private static final int ADMARVEL_POSITION_BOTTOMRIGHT 	= 8;
	private static final int ADMARVEL_POSITION_FULLSCREEN	= 9;
	
	
	// data members
	///////////////////////////////
	
	private static AdMarvelView 							m_view = null;
	private static LinearLayout 							m_linearLayout = null;
	private static Activity 									m_activity = null;
	private static String 									m_smallBannerID = null;
	private static String 									m_largeBannerID = null;
	/**
	 * Set once in createAdMarvelView; prefetchBanner uses it to pick the large or small banner id.
	 */
	private static boolean 									m_isTabletSize = false;
	private static boolean 									m_showBanner = false;
	private static int 									m_bannerState = ADMARVEL_STATE_WAIT_REFRESH;
	/**
	 * Only read in WAIT_REFRESH; any negative value means a request is due.
	 */
	private static int 									m_refreshTimer = ADMARVEL_REFRESH_TIMER_FREQ;
	private static int 									m_bannerX = 0;
	private static int 									m_bannerY = 0;
	private static int 									m_bannerPos = ADMARVEL_POSITION_TOPLEFT;
	private static java.util.HashMap<String, String>	m_targetParams = null;
	
	
	//////////////////////////////////////////////////////////////////////////////////////
	
	
	public GluAdMarvel( Activity activity, final int smallBannerID, final int largeBannerID ) throws InterruptedException
	{
		Log.d( TAG, "init" );
		
		m_activity = activity;
		m_smallBannerID = Integer.toString( smallBannerID );
		m_largeBannerID = Integer.toString( largeBannerID );
		m_showBanner = false;
		m_bannerState = ADMARVEL_STATE_WAIT_REFRESH;
		// A negative start makes the first tick call updateBannerState. Later ticks keep calling
		// it until the view exists, because updateBannerState does nothing while m_view is null
		// and tick never decrements a negative value.
		m_refreshTimer = -100;
		// Sent with every ad request; holds IMEI_ID when a device id could be found.
		m_targetParams = new java.util.HashMap<String, String>();
		m_view = null;
		
		String android_id = null;
		Log.d( TAG, "Trying to get unique device id..." );
		
		TelephonyManager tm = (TelephonyManager)m_activity.getSystemService( Context.TELEPHONY_SERVICE );
		// Android 10 and later withhold the device id (SecurityException): the serial is tried then.
		try { if ( tm != null ) android_id = tm.getDeviceId(); } catch ( SecurityException e ) { }
		if ( android_id == null )
		{
			Log.d( TAG, "Trying to get hardware serial number..." );
			android_id = null;
			
			try
			{
				// Reflection reads the static Build.SERIAL field; any failure leaves the id null.
				java.lang.reflect.Field f = Class.forName("android.os.Build").getField( new String("SERIAL") );
				android_id =								(java.lang.String)f.get(null);
			}
			catch ( Throwable t )
			{
			}
		}
		
		if ( android_id != null )
		{
			android_id = android_id.toLowerCase();
			Log.d( TAG, "Use following device id: " + android_id );
			m_targetParams.put( "IMEI_ID", android_id );
		}
		else
			Log.d( TAG, "Couldn't get device id, IMEI_ID hasn't been assigned" );
		
		m_bannerX = 0;
		m_bannerY = 0;
		m_bannerPos = ADMARVEL_POSITION_TOPLEFT;
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				createAdMarvelView();
			}
		};
		// m_view stays null until this runnable has run on the UI thread; calls made earlier only
		// change flags.
		m_activity.runOnUiThread( r );
	}
	
	public void tick( final int dt )
	{
		if ( m_bannerState == ADMARVEL_STATE_WAIT_REFRESH )
		{
			// Example: with 15000 and dt of 16, after 937 ticks the timer is 8, and the 938th tick
			// brings it to -8, which triggers updateBannerState.
			if ( m_refreshTimer >= 0 ) m_refreshTimer -= dt;
			
			if ( m_refreshTimer < 0 ) updateBannerState();
		}
	}
	
	public void showAd( int pos, int x, int y )
	{
		Log.d( TAG, "showAd (" + x + ", " + y + ")" );
		
		m_bannerX = x;
		m_bannerY = y;
		m_bannerPos = pos;
		m_showBanner = true;
		
		// Applying the flag also restarts any due request, because updateBannerState checks the
		// countdown.
		updateBannerState();
	}
	
	public void hideAd()
	{
		m_showBanner = false;
		
		updateBannerState();
	}
	
	public boolean isVisible()
	{
		// isShown is false if the view or any ancestor is not visible or the view is not attached
		// to a window.
		return ( m_view != null ) ? m_view.isShown() : false;
	}
	
	public int getBannerWidth()
	{
		// Zero before the view exists or before it has been laid out.
		return ( m_view != null ) ? m_view.getWidth() : 0;
	}
	
	public int getBannerHeight()
	{
		return ( m_view != null ) ? m_view.getHeight() : 0;
	}
	
	
	
	
	// AdMarvel Callbacks
	////////////////////////
	////////////////////////

	@Override
	public void onReceiveAd( AdMarvelView view )
	{
		Log.d( TAG, "onReceiveAd" );
		// updateBannerState turns LOADED into a refresh countdown only while the banner is meant
		// to be shown; otherwise the ad stays LOADED until showAd.
		m_bannerState = ADMARVEL_STATE_LOADED;
		updateBannerState();
	}

	@Override
	public void onFailedToReceiveAd( AdMarvelView view, int error_code, com.admarvel.android.ads.Utils.ErrorReason reason )
	{
		Log.d( TAG, "onFailedToReceiveAd" );
		// updateBannerState moves FAILED to WAIT_REFRESH with the retry delay.
		m_bannerState = ADMARVEL_STATE_FAILED;
		updateBannerState();
	}

	@Override
	public void onClickAd( AdMarvelView view, String url )
	{
		Log.d( TAG, "onClickAd" );
	}

	@Override
	public void onRequestAd( AdMarvelView view )
	{
		Log.d( TAG, "onRequestAd" );
	}

	@Override
	public void onExpand()
	{
		Log.d( TAG, "onExpand" );
	}

	@Override
	public void onClose()
	{
		Log.d( TAG, "onClose" );
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////
	
	
	public void createAdMarvelView()
	{
		Log.d( TAG, "createAdMarvelView" );
		
		try
		{
			WindowManager wm = (WindowManager)m_activity.getSystemService( Context.WINDOW_SERVICE );
			
			int sc_w = wm.getDefaultDisplay().getWidth();
			int sc_h = wm.getDefaultDisplay().getHeight();
			
			Log.d( TAG, "Screen dimensions: " + sc_w + " x " + sc_h );
			
			// take the focused view's dimensions, oriented like the display
			View view = m_activity.getCurrentFocus();
			if ( view != null )
			{
				int w = view.getWidth();
				int h = view.getHeight();
				
				Log.d( TAG, "Focus view dimensions: " + w + " x " + h );
				
				// Keeps the display's orientation but takes the focused view's size. Example:
				// display 800x480 and view 480x800 give sc_w 800 and sc_h 480.
				if ( sc_w > sc_h )
				{
					sc_w = ( w > h ) ? w : h;
					sc_h = ( w > h ) ? h : w;
				}
				else
				{
					sc_w = ( w > h ) ? h : w;
					sc_h = ( w > h ) ? w : h;
				}
			}
			
			// Example: 1280x800 has a minimum of 800, so it counts as a tablet; 800x480 has a
			// minimum of 480, below 600, so it does not.
			boolean isSmallScreen = ( Math.min( sc_w, sc_h ) < GluAdMarvel.MINIMUM_REASONABLE_DVGA_DIMENSION );
			
			// place AdMarvel view in the center of a layout sized to the whole screen
			
			m_isTabletSize = ( isSmallScreen == true ) ? false : true;
			Log.d( TAG, "Used screen dimensions: " + sc_w + " x " + sc_h + "; isTabletSize - " + m_isTabletSize );
			
	        m_view = new AdMarvelView( m_activity );
	        
	        Log.d( TAG, "AdMarvelView created - " + m_view );
	        
			m_view.setAdMarvelBackgroundColor( ADMARVEL_BACKGROUND_COLOR );
		    m_view.setTextBackgroundColor( ADMARVEL_TEXT_BACKGROUND_COLOR );
			m_view.setTextBorderColor( ADMARVEL_TEXT_BORDER_COLOR );
			m_view.setTextFontColor( ADMARVEL_TEXT_FONT_COLOR );
			m_view.setListener( this );
			m_view.setVisibility( View.INVISIBLE );
			
			m_linearLayout = new LinearLayout( m_activity );
			// The layout is sized to the measured screen and added on top of the activity's
			// content. It and the banner stay invisible until displayBanner.
			m_linearLayout.setLayoutParams( new ViewGroup.LayoutParams( sc_w, sc_h ) );
			m_linearLayout.setVisibility( View.INVISIBLE );
			m_linearLayout.setGravity( Gravity.CENTER );
			m_linearLayout.setPadding( 0, 0, 0, 0 );
			m_linearLayout.addView( m_view );
			
			m_activity.getWindow().addContentView
			(
				m_linearLayout,
				new ViewGroup.LayoutParams( sc_w, sc_h )
			);
		}
		catch ( Exception ex )
		{
			// The exception is only logged. If it happens before m_view is assigned, m_view stays
			// null and updateBannerState keeps doing nothing.
			Log.d( TAG, "AdMarvel exception: " + ex.getMessage() );
		}
	}
	
	private void updateBannerState()
	{
		Log.d( TAG, "updateBannerState(" + m_showBanner + ", " + m_bannerState + ")" );
		
		if ( m_view != null )
		{
			// The countdown starts from when the ad is shown, not from when it arrived.
			if ( m_bannerState == ADMARVEL_STATE_LOADED && m_showBanner == true )
			{
				// mark banner as expired
				m_bannerState = ADMARVEL_STATE_WAIT_REFRESH;
				
				// check which connection we're using
				try
				{
					ConnectivityManager con_manager = (ConnectivityManager)m_activity.getSystemService( Context.CONNECTIVITY_SERVICE );
					if ( con_manager != null )
					{
						// getNetworkInfo returns null for a network type the device lacks, so the
						// call throws here and the catch picks the longer delay.
						if ( con_manager.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).	isConnected() == false &&
						     con_manager.getNetworkInfo( ConnectivityManager.TYPE_WIMAX ).	isConnected() == false )
						{
							// no wi-fi network found
							Log.d( TAG, "No Wi-Fi class network found" );
							m_refreshTimer = ADMARVEL_REFRESH_TIMER_RARE;
						}
						else
						{
							// found at least one wi-fi network
							Log.d( TAG, "Detected Wi-Fi class network" );
							m_refreshTimer = ADMARVEL_REFRESH_TIMER_FREQ;
						}
					}
					else
					{
						// connection manager not found. means - no wi-fi
						Log.d( TAG, "ConnectivityManager not found. Means no Wi-Fi" );
						m_refreshTimer = ADMARVEL_REFRESH_TIMER_RARE;
					}
				}
				catch ( Exception ex )
				{
					// on failure, assume no wi-fi
					Log.d( TAG, "Caught exception: " + ex.getMessage() + ". Means no Wi-Fi" );
					m_refreshTimer = ADMARVEL_REFRESH_TIMER_RARE;
				}
			}
			
			if ( m_bannerState == ADMARVEL_STATE_FAILED )
			{
				// set state to waiting for refresh
				m_bannerState = ADMARVEL_STATE_WAIT_REFRESH;
				m_refreshTimer = ADMARVEL_RETRY_TIMER;
			}
			
			if ( m_bannerState == ADMARVEL_STATE_WAIT_REFRESH )
			{
				// The branches above set positive timers, so an ad just shown or just failed is
				// not re-requested in the same call. Setting UNKNOWN first stops tick from
				// requesting again while this request is pending, since tick acts only in
				// WAIT_REFRESH.
				if ( m_refreshTimer < 0 )
				{
					// set state to unknown, before the request's result can arrive
					m_bannerState = ADMARVEL_STATE_UNKNOWN;
					// load a new ad
					prefetchBanner();
				}
			}
			
			// Visibility is applied on every call whatever the state, so a true m_showBanner makes
			// the views visible even before any ad has arrived.
			if ( m_showBanner == false )
				hideBanner();
			else
				displayBanner();
		}
	}
	
	private void displayBanner()
	{
		if ( m_showBanner == true )
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					// When x and y are both -1, the position code picks a gravity inside the
					// screen-sized layout.
					if ( m_bannerX == -1 && m_bannerY == -1 )
					{
						switch ( m_bannerPos )
						{
							case ADMARVEL_POSITION_TOPLEFT:
								m_linearLayout.setGravity( Gravity.TOP | Gravity.LEFT );
								break;
							case ADMARVEL_POSITION_TOP:
								m_linearLayout.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
								break;
							case ADMARVEL_POSITION_TOPRIGHT:
								m_linearLayout.setGravity( Gravity.TOP | Gravity.RIGHT );
								break;
							case ADMARVEL_POSITION_MIDDLELEFT:
								m_linearLayout.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
								break;
							case ADMARVEL_POSITION_MIDDLE:
								m_linearLayout.setGravity( Gravity.CENTER );
								break;
							case ADMARVEL_POSITION_MIDDLERIGHT:
								m_linearLayout.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
								break;
							case ADMARVEL_POSITION_BOTTOMLEFT:
								m_linearLayout.setGravity( Gravity.BOTTOM | Gravity.LEFT );
								break;
							case ADMARVEL_POSITION_BOTTOM:
								m_linearLayout.setGravity(  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
								break;
							case ADMARVEL_POSITION_BOTTOMRIGHT:
								m_linearLayout.setGravity( Gravity.BOTTOM | Gravity.RIGHT );
								break;
							case ADMARVEL_POSITION_FULLSCREEN:
								m_linearLayout.setGravity( Gravity.CENTER | Gravity.FILL );
								break;
							// An unknown code leaves the layout's previous gravity in place.
							default: break;
						}
						
						m_linearLayout.setPadding( 0, 0, 0, 0 );
					}
					else
					{
						m_linearLayout.setGravity( Gravity.TOP | Gravity.LEFT );
						// Example: showAd(pos, 20, 40) anchors the banner at the top left and pads
						// it 20 from the left and 40 from the top, so its corner lands at (20,
						// 40).
						m_linearLayout.setPadding( m_bannerX, m_bannerY, 0, 0 );
					}
					
					Log.d( TAG, "displayBanner(" + m_bannerX + ", " + m_bannerY + ")" );
					
					m_view.setVisibility( View.VISIBLE );
					m_linearLayout.setVisibility( View.VISIBLE );
				}
			};
			m_activity.runOnUiThread( r );
		}
	}
	
	private void hideBanner()
	{
		Log.d( TAG, "hideBanner" );
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Only reached through updateBannerState after its null check on m_view.
				m_view.setVisibility( View.INVISIBLE );
				m_linearLayout.setVisibility( View.INVISIBLE );
			}
		};
		m_activity.runOnUiThread( r );
	}
	
	private void prefetchBanner()
	{
		Log.d( TAG, "prefetchBanner" );
		// The tablet flag picks the banner id, which came from the constructor's int converted to
		// a string.
		m_view.requestNewAd( m_targetParams, ADMARVEL_PARTNER_ID, ( m_isTabletSize == true ) ? m_largeBannerID : m_smallBannerID );
	}
}
