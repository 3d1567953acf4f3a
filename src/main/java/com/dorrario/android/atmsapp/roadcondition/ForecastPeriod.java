/*
 * Maps each of twelve three-hour forecast windows to a content URI and answers whether a given Uri
 * is one of them. Each constant parses its string once in the constructor. The static block then
 * collects every parsed Uri into a set. This works because enum constants are built before the
 * enum's static block runs, so getUri is already non-null there.
 */
package com.dorrario.android.atmsapp.roadcondition;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public enum ForecastPeriod {
	HOURS_0_TO_3(
		"content://com.dorrario.android.atmsapp/RoadConditions0to3"),
	HOURS_3_TO_6(
		"content://com.dorrario.android.atmsapp/RoadConditions3to6"),
	HOURS_6_TO_9(
		"content://com.dorrario.android.atmsapp/RoadConditions6to9"),
	HOURS_9_TO_12(
		"content://com.dorrario.android.atmsapp/RoadConditions9to12"),
	HOURS_12_TO_15(
		"content://com.dorrario.android.atmsapp/RoadConditions12to15"),
	HOURS_15_TO_18(
		"content://com.dorrario.android.atmsapp/RoadConditions15to18"),
	HOURS_18_TO_21(
		"content://com.dorrario.android.atmsapp/RoadConditions18to21"),
	HOURS_21_TO_24(
		"content://com.dorrario.android.atmsapp/RoadConditions21to24"),
	HOURS_24_TO_27(
		"content://com.dorrario.android.atmsapp/RoadConditions24to27"),
	HOURS_27_TO_30(
		"content://com.dorrario.android.atmsapp/RoadConditions27to30"),
	HOURS_30_TO_33(
		"content://com.dorrario.android.atmsapp/RoadConditions30to33"),
	HOURS_33_TO_36(
		"content://com.dorrario.android.atmsapp/RoadConditions33to36");
	
	private static Set<Uri> validUris;
	
	static {
		validUris = new HashSet<Uri>(ForecastPeriod.values().length);
		for (ForecastPeriod period : ForecastPeriod.values()) {
			validUris.add(period.getUri());
		}
	}
	private Uri uri;
	
	private ForecastPeriod(String uriStr) {
		uri = Uri.parse(uriStr);
	}
	
	public Uri getUri() {
		return uri;
	}
	
	/**
	 * Matches by Uri equality, so a Uri parsed from the same string as a constant returns true.
	 */
	public static boolean isValidUri(Uri uri) {
		return validUris.contains(uri);
	}
}
