/*
 * Stand-in for the Google Analytics tracker: takes the app's page views and sends nothing.
 */
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {

	public void trackPageView(String page) {
	}
}
