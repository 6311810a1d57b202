// Stand-in for Google's AdWords conversion reporter
// (com.google.ads.conversiontracking.AdWordsConversionReporter), which can't be had here.
// A conversion is written to the device log instead of being sent.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		Log.i("AdWordsConversion", "conversion " + conversionId + "/" + label + " value " + value
				+ (isRepeatable ? " (repeatable)" : "") + " from " + context.getPackageName());
	}
}
