// Stand-in for Google's AdWords conversion reporter
// (com.google.ads.conversiontracking.AdWordsConversionReporter), which can't be had here.
// A conversion is written to the device log instead of being sent; one that is not repeatable
// is reported once per run.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdWordsConversionReporter {
	private static final Set<String> reported = new HashSet<String>();

	public static synchronized void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		String key = conversionId + "/" + label;
		if (!isRepeatable && !reported.add(key))
			return;
		Log.i("AdWordsConversion", "conversion " + key + " value " + value + " from " + context.getPackageName());
	}
}
