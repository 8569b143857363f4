/*
 * Stand-in for the Inneractive ad SDK: takes the app's ad calls and shows no ad.
 */
package com.inneractive.api.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Hashtable;

public class InneractiveAd {

	public enum IaAdType { Banner }

	public static boolean displayAd(Context context, ViewGroup parent, String appId, IaAdType adType,
			int reloadSeconds, Hashtable<String, String> metaData) {
		return false;
	}
}
