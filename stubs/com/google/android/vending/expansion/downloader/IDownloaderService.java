// Stand-in for the Play downloader library's IDownloaderService (the library can't be had here).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
