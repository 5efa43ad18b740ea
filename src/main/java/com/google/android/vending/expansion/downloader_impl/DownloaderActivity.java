/*
 * Decides whether to start the game or hold it back. onCreate builds the download UI and starts
 * checkUpgrade, and nothing else starts until that check resolves. The check reads a remote XML
 * list of obsolete versions, plus flags stored in shared preferences, and either shows an upgrade
 * dialog or calls finishOnCreate. finishOnCreate either starts UnityLauncherActivity at once or
 * makes sure the single main expansion file is present, using the download service if needed. The
 * download service reports state and progress through the client stub. An AsyncTask then checks
 * the file sizes and starts the game once they match.
 */
package com.google.android.vending.expansion.downloader_impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordanix.plugins.AUnityInstaller.UnityLauncherActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @version 1.7.0
 */
public class DownloaderActivity extends Activity implements IDownloaderClient {
	private static final String TAG = "DownloaderActivity";
	/**
	 * Written to the debug log at startup.
	 */
	private static final String VERSION = "1.7.0";
	/**
	 * OBB_ENABLED, OBB_MAIN_VERSIONCODE, OBB_MAIN_FILESIZE and BUILD_TYPE are property keys read
	 * through Helpers.GetProperty in finishOnCreate and checkUpgrade.
	 */
	public static final String KEY_OBB_ENABLED = "OBB_ENABLED";
	public static final String KEY_OBB_MAIN_VC = "OBB_MAIN_VERSIONCODE";
	public static final String KEY_OBB_MAIN_FS = "OBB_MAIN_FILESIZE";
	public static final String KEY_BUILD_TYPE = "BUILD_TYPE";
	private static final float SMOOTHING_FACTOR = 0.005f;
	public static final String DEBUG_KEY_UPGRADE_URL = "UPGRADE_URL";
	/**
	 * Set in onCreate from the debug properties file. When it is non-null, checkUpgrade uses it
	 * instead of the address it builds.
	 */
	public static String DEBUG_UPGRADE_URL = null;
	
	private ProgressBar mPB;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	private View mDashboard;
	private View mCellMessage;
	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	/**
	 * These three statics outlive any single activity instance in the process.
	 * initializeDownloadUI reads resourcesDownloaded before finishOnCreate stores this instance's
	 * result, so at that point it holds the value left by an earlier instance.
	 */
	private static boolean resourcesDownloaded = false;
	/**
	 * Reset in onCreate and set when validation starts the game, so one instance starts it at most
	 * once.
	 */
	private static boolean gameLaunched = false;
	/**
	 * Filled in finishOnCreate. expansionFilesDelivered and the validation task loop over it, so
	 * both must run after it is set.
	 */
	private static XAPKFile[] xAPKS;

	/**
	 * Holds the last state shown, so setState only changes the status text when the state changes.
	 */
	private int mState;
	/**
	 * Written on the UI thread by the cancel button and onDestroy, and read by the validation loop
	 * on a background thread. volatile makes that thread see the write.
	 */
	private volatile boolean mCancelValidation;

	/**
	 * Null until onServiceConnected, which is why the pause button checks it before use.
	 */
	private IDownloaderService mRemoteService;

	/**
	 * Created only when resourcesDownloaded is false. It is connected in onResume and disconnected
	 * in onStop and onDestroy.
	 */
	private IStub mDownloaderClientStub;

	/**
	 * Tells the pause button which request to send on the next click.
	 */
	private boolean mStatePaused;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets a new instance start the game even if an earlier one in the same process already
		// did.
		gameLaunched = false;
		  File f = new File(Environment.getExternalStorageDirectory().toString()+"/.gludebug");
		  // Debug mode depends only on whether this hidden file exists in the root of external
		  // storage.
		  Helpers.DEBUG = f.exists();
		  Helpers.Log.d(TAG, "AUnityInstaller Version: "+VERSION);
		  
		  if(Helpers.DEBUG) {
		    try{
		      // The same file is read as Java properties. Any error while reading it is swallowed,
		      // so startup goes on without the override.
		      Properties props = new Properties();
		      FileInputStream fs = new FileInputStream(new File(Environment.getExternalStorageDirectory().toString()+"/.gludebug"));
		      props.load(fs);
		      String temp = props.getProperty(DEBUG_KEY_UPGRADE_URL);
		      if(temp != null && !temp.equals("")) {
		        DEBUG_UPGRADE_URL = temp;
		      }
		      fs.close();
		    } catch (Exception e) {
		    }
		  }
		// The views must exist before checkUpgrade runs, because its callbacks and finishOnCreate
		// write to them. checkUpgrade may finish later on an AsyncTask, so onCreate returns before
		// any download decision is made.
		initializeDownloadUI();
		checkUpgrade();
	}
	
	
	/**
	 * Runs once the upgrade check lets startup continue. Missing properties fall back to false,
	 * "1" and "1". For example, properties 42 and 123456 give XAPKFile(true, 42, 123456). A value
	 * that is not a number makes parseInt or parseLong throw.
	 */
	private void finishOnCreate() {
		String temp = Helpers.GetProperty(this, KEY_OBB_ENABLED);
		boolean obbEnabled = false;
		if (temp != null) {
			obbEnabled = Boolean.parseBoolean(temp);
		}
		temp = Helpers.GetProperty(this, DownloaderActivity.KEY_OBB_MAIN_VC);
		String versionCode = "1";
		if (temp != null) {
            versionCode = temp;
		}
		temp = Helpers.GetProperty(this,DownloaderActivity.KEY_OBB_MAIN_FS);
		String fileSize = "1";
		if (temp != null) {
            fileSize = temp;
		}

		// With expansion files disabled, download and validation are skipped: control goes
		// straight to the launcher and this activity finishes.
		if (!obbEnabled) {
			Intent launchIntent = new Intent(getApplicationContext(), UnityLauncherActivity.class);
			startActivity(launchIntent);
			finish();
			return;
		} else {
			xAPKS = new XAPKFile[1];
			xAPKS[0] = new XAPKFile(true, Integer.parseInt(versionCode),Long.parseLong(fileSize));

			resourcesDownloaded = expansionFilesDelivered();
			if (!resourcesDownloaded) {
				// The field starts as true and nothing shown here changes it, so every .obb file
				// in the save folder is deleted before the download is requested.
				if (ifRemoveObsolete) {
					removeObsolete();
				}
				try {
					// Build an Intent to start this activity from the
					// Notification
					Intent notifierIntent = getIntent();
					// Recreates this activity with the incoming action and categories. NEW_TASK
					// with CLEAR_TOP brings an existing instance forward instead of stacking a new
					// one.
					Intent launchIntent = new Intent(this, getClass());
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchIntent.setAction(notifierIntent.getAction());
					if (notifierIntent.getCategories() != null) {
						for (String category : notifierIntent.getCategories()) {
							launchIntent.addCategory(category);
						}
					}

					// Request code 0 with FLAG_UPDATE_CURRENT means a pending intent that already
					// exists for this activity gets this intent's extras.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Request to start the download
					int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, GDownloaderService.class);
					// A result of 0 falls through to validation as if the files were already
					// present. Validation is also reached when the package lookup fails.
					if (startResult != 0) {
						// The download service is running; progress arrives through the client stub
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					Helpers.Log.e(TAG, "Cannot find own package! MAYDAY!");
					e.printStackTrace();
				}

			}
			// Reached when the files are already delivered, when the service reports 0, or after
			// NameNotFoundException.
			validateXAPKZipFiles();
		}
	}

	/**
	 * Pairs with onStop, so the stub only receives service messages between resume and stop.
	 */
	@Override
	protected void onResume() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	/**
	 * Wraps the service's messenger in a proxy, then gives the service this client's messenger so
	 * it can send state and progress back.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * setState runs first, so the status text updates for every state, including 5. STATE_IDLE and
	 * STATE_PAUSED_BY_REQUEST come from IDownloaderClient. The other cases are numeric literals,
	 * and only their effects on the UI are handled here.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;
		boolean indeterminate;
		switch (newState) {
		// Idle and states 2 and 3 keep the dashboard with a spinning progress bar. State 4
		// switches the bar to determinate.
		case STATE_IDLE:
			paused = false;
			indeterminate = true;
			break;
		case 2:
		case 3:
			showDashboard = true;
			paused = false;
			indeterminate = true;
			break;
		case 4:
			paused = false;
			showDashboard = true;
			indeterminate = false;
			break;

		// These four states hide the dashboard and show the pause button as paused, without the
		// cellular prompt.
		case 13:
		case 14:
		case 16:
		case 17:
			paused = true;
			showDashboard = false;
			indeterminate = false;
			break;
		// States 8 and 9 are the only ones that show the cellular approval view. They also hide
		// the dashboard.
		case 8:
		case 9:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			showCellMessage = true;
			break;

		case STATE_PAUSED_BY_REQUEST:
			paused = true;
			indeterminate = false;
			break;

		case 10:
		case 12:
			paused = true;
			indeterminate = false;
			break;
		// State 5 hands over to validation and returns before any view is changed, so validation's
		// onPreExecute sets up the views.
		case 5:
			validateXAPKZipFiles();
			return;
		// Any state not listed leaves the dashboard visible, with a spinning bar and the button in
		// the paused state.
		default:
			paused = true;
			indeterminate = true;
			showDashboard = true;
		}
		// Visibility is only set when it differs from the current value.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
		}

		mPB.setIndeterminate(indeterminate);
		setButtonPausedState(paused);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Strings, layouts and view ids are looked up by name through getIdentifier in this app's
		// package on every call.
		Resources res = this.getApplicationContext().getResources();
		String packageName = getPackageName();
		
		mAverageSpeed.setText(getString(res.getIdentifier("string/kilobytes_per_second", null, packageName),
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(res.getIdentifier("string/time_remaining", null, packageName),
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		progress.mOverallTotal = progress.mOverallTotal;
		// Shifting right by 8 divides by 256 so that large byte counts fit in an int. For example,
		// 600,000,000 bytes becomes 2,343,750. Max and progress are shifted alike, so the bar
		// keeps the same ratio.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer percent, rounded down. For example, 250,000 * 100 / 1,000,000 gives 25.
		mProgressPercent
				.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}

	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState, this));
		}
	}

	/**
	 * The label names the next action: a paused download shows the resume text, a running one
	 * shows pause.
	 */
	private void setButtonPausedState(boolean paused) {
		Resources res = this.getApplicationContext().getResources();
		String packageName = getPackageName();
		
		mStatePaused = paused;
		int stringResourceID = paused ? res.getIdentifier("string/text_button_resume",null, packageName) :
				          res.getIdentifier("string/text_button_pause", null, packageName);

		mPauseButton.setText(stringResourceID);
	}

	/**
	 * Must run before any callback touches the views, because it fills every view field. The pause
	 * listener set here is later replaced by validateXAPKZipFiles.
	 */
	private void initializeDownloadUI() {
		Resources res = this.getApplicationContext().getResources();
		String packageName = getPackageName();
		
		if(!resourcesDownloaded) {
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GDownloaderService.class);
		}

		setContentView(res.getIdentifier("layout/main", null, packageName));
		mPB = (ProgressBar) findViewById(res.getIdentifier("id/progressBar", null, packageName));
		mStatusText = (TextView) findViewById(res.getIdentifier("id/statusText", null, packageName));
		mProgressFraction = (TextView) findViewById(res.getIdentifier("id/progressAsFraction", null, packageName));
		mProgressPercent = (TextView) findViewById(res.getIdentifier("id/progressAsPercentage", null, packageName));
		mAverageSpeed = (TextView) findViewById(res.getIdentifier("id/progressAverageSpeed", null, packageName));
		mTimeRemaining = (TextView) findViewById(res.getIdentifier("id/progressTimeRemaining", null, packageName));
		mDashboard = findViewById(res.getIdentifier("id/downloaderDashboard", null, packageName));
		mCellMessage = findViewById(res.getIdentifier("id/approveCellular", null, packageName));
		mPauseButton = (Button) findViewById(res.getIdentifier("id/pauseButton", null,packageName));
		mWiFiSettingsButton = (Button) findViewById(res.getIdentifier("id/wifiSettingsButton", null, packageName));

		mPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clicks do nothing until the service is connected. When connected, the label
				// flips at once instead of waiting for the next state callback.
				if (null != mRemoteService) {
					if (mStatePaused) {
						mRemoteService.requestContinueDownload();
					} else {
						mRemoteService.requestPauseDownload();
					}
					setButtonPausedState(!mStatePaused);
				}
			}
		});

		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownloaderActivity.this.startActivity(new Intent(
						Settings.ACTION_WIFI_SETTINGS));
			}
		});

		// This button sits inside the cellular approval view. It sets the download flag, resumes
		// the download and hides the prompt.
		Button resumeOnCell = (Button) findViewById(res.getIdentifier("id/resumeOverCellular", null, packageName));
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// flag 1 allows downloading over cellular
				mRemoteService.setDownloadFlags(1);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Checks every expected expansion file on a background thread, then starts the game or shows a
	 * failure. It can be started both from finishOnCreate and from state 5.
	 */
	void validateXAPKZipFiles() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected void onPreExecute() {
				Resources res = DownloaderActivity.this.getApplicationContext().getResources();
				String packageName = getPackageName();
				
				// Runs on the UI thread before the check. The pause button becomes a cancel button
				// that only sets mCancelValidation.
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(View.GONE);

				mStatusText.setText(res.getIdentifier("string/text_verifying_download", null, packageName));
				mPauseButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						mCancelValidation = true;
					}
				});
				mPauseButton.setText(res.getIdentifier("string/text_button_cancel_verify", null, packageName));
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// The cancel flag is checked before each file, so a cancel takes effect at the
				// next file. A cancel returns false, and the UI then shows the same failure as a
				// size mismatch.
				for (XAPKFile xf : xAPKS) {
					if (mCancelValidation)
						return false;
					String fileName = Helpers.getExpansionAPKFileName(
							DownloaderActivity.this, xf.mIsMain, xf.mFileVersion);
					// Each file is found by the name built from its main flag and version, and
					// must exist with the expected size in bytes.
					if (!Helpers.doesFileExist(DownloaderActivity.this, fileName, xf.mFileSize, false))
						return false;
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Resources res = DownloaderActivity.this.getApplicationContext().getResources();
				String packageName = getPackageName();
				
				// On success the game starts only if gameLaunched is still false. The activity
				// finishes either way.
				if(result) {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mStatusText.setText(res.getIdentifier("string/text_validation_complete", null, packageName));
					mPauseButton.setText(android.R.string.ok);
					if(!gameLaunched) {
						Intent launchIntent = new Intent(getApplicationContext(), UnityLauncherActivity.class);
						startActivity(launchIntent);
						gameLaunched = true;
					} else {
						Helpers.Log.i(TAG, "Attempted to Launch Game again after launched once. Skipping...");
					}
					DownloaderActivity.this.finish();
				} else {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mStatusText.setText(res.getIdentifier("string/text_validation_failed", null, packageName));

					// On failure the button label becomes cancel, and clicking it only finishes
					// the activity.
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							DownloaderActivity.this.finish();
						}
					});

					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}
		};

		// The argument passed here is ignored by doInBackground.
		validationTask.execute(new Object());
	}

	@Override
	protected void onDestroy() {
		// Stops a running validation loop at its next file and releases the service connection.
		// The stub is set to null so the lifecycle methods skip it afterwards.
		mCancelValidation = true;
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
			mDownloaderClientStub = null;
		}
		super.onDestroy();
	}

	/**
	 * Describes one expected expansion file: whether it is the main file,
	 * its version code and its size in bytes.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}


	/**
	 * Runs the same existence and size check as the validation task, but on the calling thread. It
	 * returns true when every entry in xAPKS matches, and also when xAPKS is empty.
	 */
	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain,xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}
	
	/**
	 * Picks files only by the .obb suffix in the save folder and ignores delete results. Files
	 * with other names stay.
	 */
	public void removeObsolete() {
	    File dir = new File(Helpers.getSaveFilePath(this));
	    if (dir != null && dir.exists()) {
	        File[] listFiles = dir.listFiles(new FilenameFilter() {
	            @Override
	            public boolean accept(File dir, String name) {
	                return name.endsWith(".obb");
	            }
	        });
	        for (File f : listFiles) {
	        	f.delete();
	        }
	    }
	}
	
	/**
	 * Assigned in checkUpgrade before either dialog path or the upgrade task reads it.
	 */
	private static SharedPreferences prefs;
	/**
	 * These five lists grow in step, one entry per obsolete element, so index i refers to the same
	 * entry in each. An attribute that is missing is stored as null.
	 */
	private ArrayList<String> upgradeVersionCode = new ArrayList<String>();
	private ArrayList<String> upgradeVersionName = new ArrayList<String>();
	private ArrayList<String> upgradeURL = new ArrayList<String>();
	private ArrayList<String> upgradeNag = new ArrayList<String>();
	private ArrayList<String> upgradeMessage = new ArrayList<String>();
	/**
	 * The VC and VN keys get the current version code or name appended. The URL and message keys
	 * hold one value each, from the last enforced entry.
	 */
	private static final String SHAREDPREF_NAME = "ajt";
	private static final String SHAREDPREF_ENFORCE_VC = "enforce-vc-";
	private static final String SHAREDPREF_ENFORCE_VN = "enforce-vn-";
	private static final String SHAREDPREF_ENFORCE_URL = "enforce-url";
	private static final String SHAREDPREF_ENFORCE_MSG = "enforce-msg";
	private static final String SHAREDPREF_NAG_VC = "nag-vc-";
	private static final String SHAREDPREF_NAG_VN = "nag-vn-";
	private boolean ifRemoveObsolete = true;
		
	/**
	 * Each path through this method ends by continuing startup with finishOnCreate, by finishing
	 * the activity, or by showing a dialog whose buttons do one of those.
	 */
	private void checkUpgrade() {
		Helpers.Log.d(TAG, "checkUpgrade()");
		String packageName = getPackageName();
		Resources res = this.getApplicationContext().getResources();
		
		final String versionCode;
		final String versionName;
		try {
			// If the package info cannot be read, the upgrade check is skipped and startup
			// continues.
			versionCode = Integer.toString(this.getPackageManager().getPackageInfo(packageName, 0).versionCode);
			versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			Helpers.Log.d(TAG, "Could not determine versions, skipping upgrade check");
			finishOnCreate();
			return;
		}
		Helpers.Log.d(TAG, "Current versionCode: " + versionCode);
		Helpers.Log.d(TAG, "Current versionName: " + versionName);
		
		prefs = this.getSharedPreferences(SHAREDPREF_NAME, MODE_PRIVATE);
		// This check needs no network. Once an enforce entry has been stored for this version code
		// or name, every later start shows this dialog, whose buttons and cancel only open the
		// stored address or exit.
		if(prefs.getBoolean(SHAREDPREF_ENFORCE_VC + versionCode, false) ||
				prefs.getBoolean(SHAREDPREF_ENFORCE_VN + versionName, false)) {
			
			Helpers.Log.d(TAG, "Enforcing Obsolete");
			DialogInterface.OnClickListener enforceClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE) {
						Helpers.Log.d(TAG, "Launching URL: " + prefs.getString(SHAREDPREF_ENFORCE_URL, "http://m.vendor.example"));
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString(SHAREDPREF_ENFORCE_URL, "http://m.vendor.example")));
						startActivity(i);
						Helpers.Log.d(TAG, "Killing Game");
						DownloaderActivity.this.finish();
					} else if(which == DialogInterface.BUTTON_NEGATIVE) {
						Helpers.Log.d(TAG, "Killing Game");
						DownloaderActivity.this.finish();
					}
				}
			};
			
			DialogInterface.OnCancelListener enforceCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Helpers.Log.d(TAG, "Killing Game");
					DownloaderActivity.this.finish();
				}
			};
			
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(res.getString(res.getIdentifier("string/upgrade_title", null, packageName)));
			dialog.setOnCancelListener(enforceCancelListener);
			dialog.setMessage(prefs.getString(SHAREDPREF_ENFORCE_MSG, res.getString(res.getIdentifier("string/upgrade_force", null, packageName))));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(res.getIdentifier("string/upgrade_button_upgrade", null, packageName)), enforceClickListener);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(res.getIdentifier("string/upgrade_button_exit", null, packageName)), enforceClickListener);
			Helpers.Log.d(TAG, "Show Popup");
			dialog.show();			
			
			return;
		}

		// Without a BUILD_TYPE property the path uses "google". The address combines the package
		// name, the build type and a "-debug" suffix when debug mode is on.
		String buildType = Helpers.GetProperty(this, KEY_BUILD_TYPE);
		if(buildType == null) {
			buildType = "google";
		}
		String upgradeXmlUrl = "https://upgrade-service.example/ForcedUpgrade/" + packageName + "-" + buildType + "/upgrade" + (Helpers.DEBUG ? "-debug" : "") + ".xml";
		
		if(DEBUG_UPGRADE_URL != null) {
			upgradeXmlUrl = DEBUG_UPGRADE_URL;
		}
		Helpers.Log.d(TAG, "Using URL: " + upgradeXmlUrl);
		final Context context = this;
		// Downloads and parses the list in the background. The matched index is used on the UI
		// thread to pick the dialog.
		AsyncTask<String, Object, Integer> upgradeTask = new AsyncTask<String, Object, Integer>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Integer doInBackground(String... params) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// Namespace awareness makes SAX supply localName, which the handler compares
					// against "obsolete".
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					
					XMLReader xr = sp.getXMLReader();
					try {
						// Turns off external general and parameter entities. If the reader rejects
						// either feature, parsing goes on with its defaults.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// parser does not support these features; keep parsing
					}
					URL sourceUrl = new URL(params[0]);
					UpgradeXMLHandler myXMLHandler = new UpgradeXMLHandler();
					xr.setContentHandler(myXMLHandler);
					xr.parse(new InputSource(sourceUrl.openStream()));
					
					// Returns the first entry whose versionCode or versionName equals the running
					// app's value. For example, installed code 57 matches an element with
					// versionCode="57", even if its name differs.
					for(int i = 0; i < upgradeNag.size(); i++) {
						Helpers.Log.d(TAG, "Obsolete -" + (upgradeVersionName.get(i) != null ? (" VN:" + upgradeVersionName.get(i)) : "") + (upgradeVersionCode.get(i) != null ? (" VC:" + upgradeVersionCode.get(i)) : ""));
						if((upgradeVersionCode.get(i) != null && upgradeVersionCode.get(i).equals(versionCode)) || (upgradeVersionName.get(i) != null && upgradeVersionName.get(i).equals(versionName))) {
							Helpers.Log.d(TAG, "Found Match - Version Obsolete");
							return new Integer(i);
						}
					}
				} catch (Exception e) {
					if(Helpers.DEBUG) {
						e.printStackTrace();
					}
				}
				Helpers.Log.d(TAG, "Could Not Find Match");
				return new Integer(-1);
			}

			@Override
			protected void onPostExecute(Integer result) {
				final int obsoleteIndex = (result != null) ? result.intValue() : -1;
				if(obsoleteIndex == -1) {
					Helpers.Log.d(TAG, "Version Is Not Obsolete");
					finishOnCreate();
					return;
				}
				

				// A "once" entry is skipped when a nag flag for this version code or name is
				// already stored.
				if(upgradeNag.get(obsoleteIndex).equals("once") && (prefs.getBoolean(SHAREDPREF_NAG_VC + versionCode, false) || prefs.getBoolean(SHAREDPREF_NAG_VN + versionName, false))) {
					Helpers.Log.d(TAG, "Already Displayed Nag For This Version");
					finishOnCreate();
					return;
				}
				Helpers.Log.d(TAG, "Version Is Obsolete - Display Popup");
				

				// Upgrade opens the entry's address and exits. The other button exits for force
				// and enforce, and otherwise dismisses the dialog and continues startup.
				DialogInterface.OnClickListener upgradeClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							Helpers.Log.d(TAG, "Launching URL: " + upgradeURL.get(obsoleteIndex));
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeURL.get(obsoleteIndex)));
							startActivity(i);
							Helpers.Log.d(TAG, "Killing Game");
							DownloaderActivity.this.finish();
						} else if(which == DialogInterface.BUTTON_NEGATIVE) {
							if(upgradeNag.get(obsoleteIndex).equals("force") || upgradeNag.get(obsoleteIndex).equals("enforce")) {
								Helpers.Log.d(TAG, "Killing Game");
								DownloaderActivity.this.finish();
							} else {
								dialog.dismiss();
								Helpers.Log.d(TAG, "Launch Game");

								finishOnCreate();
							}
						}
					}
				};
				
				// Dismissing the dialog by back or outside touch follows the same rule as the
				// negative button.
				DialogInterface.OnCancelListener upgradeCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(upgradeNag.get(obsoleteIndex).equals("force") || upgradeNag.get(obsoleteIndex).equals("enforce")) {
							Helpers.Log.d(TAG, "Killing Game");
							DownloaderActivity.this.finish();
						} else {
							dialog.dismiss();
							Helpers.Log.d(TAG, "Launch Game");

							finishOnCreate();
						}
					}
				};
				
				// "wififorce" becomes "force" on Wi-Fi and "always" without it. The list entry is
				// rewritten because the listeners read the mode again when clicked.
				if(upgradeNag.get(obsoleteIndex).equals("wififorce")) {
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netInfo.isConnected()) {
						Helpers.Log.d(TAG, "On WiFi - Using \"force\"");
						upgradeNag.set(obsoleteIndex, "force");
					} else {
						Helpers.Log.d(TAG, "Not On WiFi - Using \"always\"");
						upgradeNag.set(obsoleteIndex, "always");
					}
				}

				// Each mode sets its own message and labels. A nag value outside once, always,
				// force and enforce gets no message or buttons from these branches.
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setOnCancelListener(upgradeCancelListener);
				dialog.setTitle(res.getString(res.getIdentifier("string/upgrade_title", null, packageName)));
				if(upgradeNag.get(obsoleteIndex).equals("once")) {
					dialog.setMessage(res.getString(res.getIdentifier("string/upgrade_once", null, packageName)));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,res.getString(res.getIdentifier("string/upgrade_button_upgrade", null, packageName)), upgradeClickListener);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,res.getString(res.getIdentifier("string/upgrade_button_launch", null, packageName)), upgradeClickListener);
				} else if(upgradeNag.get(obsoleteIndex).equals("always")) {
					dialog.setMessage(res.getString(res.getIdentifier("string/upgrade_always", null, packageName)));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,res.getString(res.getIdentifier("string/upgrade_button_upgrade", null, packageName)), upgradeClickListener);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,res.getString(res.getIdentifier("string/upgrade_button_launch", null, packageName)), upgradeClickListener);
				} else if(upgradeNag.get(obsoleteIndex).equals("force") || upgradeNag.get(obsoleteIndex).equals("enforce")) {
					dialog.setMessage(res.getString(res.getIdentifier("string/upgrade_force", null, packageName)));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE,res.getString(res.getIdentifier("string/upgrade_button_upgrade", null, packageName)), upgradeClickListener);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE,res.getString(res.getIdentifier("string/upgrade_button_exit", null, packageName)), upgradeClickListener);
				}
				
				// A non-empty message from the XML replaces the default text.
				if(upgradeMessage.get(obsoleteIndex) != null && !upgradeMessage.get(obsoleteIndex).equals("")) {
					dialog.setMessage(upgradeMessage.get(obsoleteIndex));
				}
				Helpers.Log.d(TAG, "Show Popup");
				dialog.show();
				
				// Saved as soon as the dialog shows. Nag flags are written for every mode, which
				// is what makes "once" appear a single time. Enforce also stores the data used by
				// the offline check at the top.
				SharedPreferences.Editor editor = prefs.edit();
				if(upgradeNag.get(obsoleteIndex).equals("enforce")) {
					editor.putBoolean(SHAREDPREF_ENFORCE_VC + versionCode, true);
					editor.putBoolean(SHAREDPREF_ENFORCE_VN + versionName, true);
					editor.putString(SHAREDPREF_ENFORCE_URL, upgradeURL.get(obsoleteIndex));
					editor.putString(SHAREDPREF_ENFORCE_MSG, upgradeMessage.get(obsoleteIndex));
				}
				editor.putBoolean(SHAREDPREF_NAG_VC + versionCode, true);
				editor.putBoolean(SHAREDPREF_NAG_VN + versionName, true);
				editor.commit();
				return;
			}
		};
		
		upgradeTask.execute(upgradeXmlUrl);
	}
	
	/**
	 * Ignores any element whose local name is not "obsolete". Each obsolete element adds exactly
	 * one value, possibly null, to each of the five lists, which keeps their indexes aligned.
	 */
	public class UpgradeXMLHandler extends DefaultHandler {
		@Override
		public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException {
			if (localName.equals("obsolete")) {
				upgradeVersionCode.add(attributes.getValue("versionCode"));
				upgradeVersionName.add(attributes.getValue("versionName"));
				upgradeURL.add(attributes.getValue("upgradeURL"));
				upgradeNag.add(attributes.getValue("nag"));
				upgradeMessage.add(attributes.getValue("message"));
			}
		}
	}
}
