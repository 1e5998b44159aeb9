// Stand-in for the LiDe (rscja) SDK's string helper: the one member the app calls.
package com.rscja.utility;

public class StringUtility {
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
