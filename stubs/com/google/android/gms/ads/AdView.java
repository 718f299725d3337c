// Stand-in for the Mobile Ads SDK's banner AdView: an empty view that the layout inflates and that
// keeps the last request it was given. No ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdRequest lastRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stored here; the SDK fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		lastRequest = request;
	}
}
