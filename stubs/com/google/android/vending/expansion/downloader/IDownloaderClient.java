// Stand-in for the Play downloader library's IDownloaderClient (the library can't be had here).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
