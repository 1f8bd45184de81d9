// Stand-in for Google's ads SDK, which is not served here: no ad network is reached,
// so no ad ever loads and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
	}

	/** Loads nothing: the listener is never called. */
	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
