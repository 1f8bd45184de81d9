// Stand-in for Google's ads SDK, which is not served here: with no ad network, it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
