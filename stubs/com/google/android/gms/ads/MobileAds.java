// Stand-in for Google Play Services' MobileAds, which no reachable registry serves: the rewarded
// video ad it hands out is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		return new RewardedVideoAd() {
			@Override
			public boolean isLoaded() {
				return false;
			}

			@Override
			public void show() {
			}
		};
	}
}
