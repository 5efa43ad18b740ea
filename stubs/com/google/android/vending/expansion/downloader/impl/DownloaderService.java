// Stand-in for the Play downloader library's DownloaderService (the library can't be had here).
// A real download first asks Play licensing for the file's URL; that server can't be reached, so
// the licence check here always refuses and the service reports STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;
	private Messenger mClient;
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			}
		}
	});

	public int getDownloadFlags() {
		return mFlags;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicense();
		return START_NOT_STICKY;
	}

	private void checkLicense() {
		// Play licensing can't be reached: the stand-in always refuses.
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state) {
		mState = state;
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
