// Stand-in for the Mobile Ads SDK's InterstitialAd. No ad is fetched or shown: an ad counts as
// loaded once loadAd is called after an ad unit id is set, and show() uses it up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private boolean loaded;
	public AdRequest lastRequest;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd(AdRequest request) {
		lastRequest = request;
		// Immediate here; the SDK loads asynchronously.
		loaded = adUnitId != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
