/*
 * Lets typed or pasted text through only if it is all letters, digits and underscores; otherwise
 * the whole change is replaced with nothing.
 */
package com.galvilin.t4t;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericInputFilter implements InputFilter {
	final FollowListDialog dialog;

	AlphanumericInputFilter(FollowListDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		for (int i = start; i < end; i++) {
			if (!Character.isLetterOrDigit(source.charAt(i)) &&
				source.charAt(i) != '_') {
				return "";
			}
		}
		return null;
	}
}
