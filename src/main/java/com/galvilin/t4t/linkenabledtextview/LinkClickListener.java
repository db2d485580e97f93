package com.galvilin.t4t.linkenabledtextview;

import android.view.View;

/**
 * Told when a link found by LinkEnabledTextView.gatherLinks is tapped.
 */
public interface LinkClickListener {
	/** clickedString is the link's text, e.g. "@bob", "#news" or "http://x.example/a". */
	void onTextLinkClick(View textView, String clickedString);
}
