// Stand-in for the Google Mobile Ads SDK, which is not served here: the error every load reports.
package com.google.android.gms.ads;

public class LoadAdError {
}
