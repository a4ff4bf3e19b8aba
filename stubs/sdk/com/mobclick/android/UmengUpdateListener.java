// Stand-in for the Umeng update SDK's listener: receives the update check's status
// (0 update available, 1 no new version).
package com.mobclick.android;

public interface UmengUpdateListener {

	void onUpdateReturned(int status);
}
