// Stand-in for Google Play Services' GoogleAnalytics, which no reachable registry serves.
package com.google.android.gms.analytics;

public class GoogleAnalytics {
}
