// Stand-in for the Play downloader library's IStub (the library can't be had here).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
