// Stand-in for the Play downloader library's DownloaderClientMarshaller (the library can't be had
// here): starts the app's download service and carries its messages to the client, in-process.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final int DOWNLOAD_REQUIRED = 2;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
		return new IStub() {
			private boolean mBound;
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
					}
				}
			});
			private final ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					// a host that creates no service on bind hands in no binder: nothing to talk to
					if (service != null) {
						client.onServiceConnected(new Messenger(service));
					}
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};

			public Messenger getMessenger() {
				return mMessenger;
			}

			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_DEBUG_UNBIND);
			}

			public void disconnect(Context c) {
				if (mBound) {
					c.unbindService(mConnection);
					mBound = false;
				}
			}
		};
	}

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return DOWNLOAD_REQUIRED;
	}
}
