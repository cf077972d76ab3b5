// Stand-in for Google Play Services' RewardedVideoAd, which no reachable registry serves.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {

	boolean isLoaded();

	void show();
}
