// Stand-in for Google Play Services' Tracker, which no reachable registry serves.
package com.google.android.gms.analytics;

public class Tracker {
}
