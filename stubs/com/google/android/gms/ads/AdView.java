// Stand-in for Google Play Services' AdView, which no reachable registry serves: a plain grey
// banner placeholder that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	/** No ad service is reached, so nothing is loaded. */
	public void loadAd(AdRequest request) {
	}
}
