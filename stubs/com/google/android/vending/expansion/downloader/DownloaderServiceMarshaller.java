// Stand-in for the Play downloader library's DownloaderServiceMarshaller (the library can't be had
// here): turns IDownloaderService calls into messages to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg1, Messenger replyTo) {
				Message msg = Message.obtain(null, what, arg1, 0);
				msg.replyTo = replyTo;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
