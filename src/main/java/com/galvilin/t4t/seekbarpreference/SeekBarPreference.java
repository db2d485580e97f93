/*
 * A preference with a seek bar from 0 to MAX. onSetInitialValue loads value from storage or from
 * the XML default, onCreateView builds the row, onBindView moves the bar to value with the
 * listener detached, and letting go of the bar asks the change listener before saving.
 */
package com.galvilin.t4t.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference holding an int from 0 to 100, set with a SeekBar under the title and summary.
 * The value is persisted when the user lets go of the bar.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final int MAX = 100;
	/**
	 * Used when neither storage nor the XML default gives a value.
	 */
	private static final int DEFAULT = 90;

	private int value = DEFAULT;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads android:defaultValue as an int, or DEFAULT when the attribute has none.
		return a.getInt(index, DEFAULT);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The in-memory value, DEFAULT unless changed, is the fallback when nothing is stored
			// yet.
			value = getPersistedInt(value);
		} else {
			// defaultValue comes from onGetDefaultValue as an Integer; it is also saved, so the
			// next start restores it.
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	// Title and summary use the framework ids, so Preference.onBindView fills them in
	@Override
	protected View onCreateView(ViewGroup parent) {
		Context context = getContext();
		// 10 dp in pixels. Example: density 2 gives 20 px of padding on each side.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setId(android.R.id.title);
		title.setTextAppearance(context, android.R.style.TextAppearance_Large);
		layout.addView(title);

		TextView summary = new TextView(context);
		summary.setId(android.R.id.summary);
		summary.setTextAppearance(context, android.R.style.TextAppearance_Small);
		layout.addView(summary);

		SeekBar bar = new SeekBar(context);
		// onBindView finds the bar by this id in the created view.
		bar.setId(android.R.id.progress);
		bar.setMax(MAX);
		layout.addView(bar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) view.findViewById(android.R.id.progress);
		// The listener is off while the stored value is shown, so only later movement by the user
		// reaches this preference.
		bar.setOnSeekBarChangeListener(null);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	// Saves the new value, which fires the shared preference change listeners
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// A listener that refuses the value puts the bar back on the last saved value. Example:
		// value 90, the user lets go at 40 and is refused, so the bar returns to 90 and nothing is
		// saved.
		if (callChangeListener(progress)) {
			value = progress;
			persistInt(value);
		} else {
			seekBar.setProgress(value);
		}
	}
}
