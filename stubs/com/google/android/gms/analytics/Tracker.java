// Stand-in for Google Analytics' Tracker (Play services, not served): holds no data.
package com.google.android.gms.analytics;

public class Tracker {
}
