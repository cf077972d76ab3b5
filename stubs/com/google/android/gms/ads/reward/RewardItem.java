// Stand-in for Google Play Services' RewardItem, which no reachable registry serves.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
