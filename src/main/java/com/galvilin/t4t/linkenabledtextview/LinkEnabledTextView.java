/*
 * Turns a plain string into text with a ClickableSpan over each match of LINKS and sets it on the
 * view; a tap on a span calls whichever listener is set when the tap happens. Example: "hi @x and
 * #y" gets spans over "@x" and "#y".
 */
package com.galvilin.t4t.linkenabledtextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that makes @names, #tags and http(s) URLs in its text clickable.
 * Callers set a LinkMovementMethod themselves so the links take taps.
 */
public class LinkEnabledTextView extends TextView {
	// @name, #tag (letters, digits, _) or a URL up to the next whitespace
	private static final Pattern LINKS =
			Pattern.compile("[@#][\\p{L}\\p{Nd}_]+|https?://\\S+");

	/**
	 * May be null or set after gatherLinks; a tap with no listener does nothing.
	 */
	private LinkClickListener listener;

	public LinkEnabledTextView(Context context) {
		super(context);
	}

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(LinkClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the text to the given text with a clickable span over each link found in it.
	 */
	public void gatherLinks(String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = LINKS.matcher(text);
		// Matches never overlap, because find resumes after the end of the previous match, so a #
		// inside a URL stays part of the URL span.
		while (matcher.find()) {
			spannable.setSpan(new LinkSpan(matcher.group()), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}

	/** Passes a tap on one link to the listener set at tap time. */
	private class LinkSpan extends ClickableSpan {
		private final String link;

		LinkSpan(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onTextLinkClick(LinkEnabledTextView.this, link);
			}
		}
	}
}
