/*
 * Checks views and helpers one at a time: the alphanumeric input filter, QueryParser,
 * LinkEnabledTextView, the compose counter, SettingsActivity.difference, the update alarm and
 * HorizontalListView's recycling. Each test builds its object directly or through Robolectric and
 * reads the result from the view or from Robolectric's shadows. Items and layOut give the list a
 * fixed 300 by 40 space holding 100px items, so exactly three fit.
 */
package com.galvilin.t4t;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galvilin.t4t.hlistview.HorizontalListView;
import com.galvilin.t4t.linkenabledtextview.LinkEnabledTextView;
import com.galvilin.t4t.query.QueryParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import t4tstub.Host;

/**
 * The follow list's name filter, the callback's query, the links of tweet text, the compose
 * counter and reply limit, the follow list's additions, the update alarm and the reader's
 * horizontal list making only visible items.
 */
public class ViewsTest extends AppTestBase {

	@Test
	public void nameFilterRejectsAnyInsertWithOtherCharactersWhole() {
		EditText name = new EditText(app);
		name.setFilters(new InputFilter[] { new AlphanumericInputFilter(null) });
		name.setText("ab_1");
		assertEquals("ab_1", name.getText().toString());
		// "a-b" holds a dash, so the whole insert is rejected, not only the dash, and the a and b
		// stay out too; the underscore in "ab_1" is accepted.
		name.getText().append("a-b");
		assertEquals("ab_1", name.getText().toString());
	}

	@Test
	public void queryParserDecodesTheFirstValueAndNullWhenAbsent() {
		// Values are URL-decoded with + read as a space, so "x%2By+z" gives "x+y z". A key without
		// = gives an empty string, a repeated key gives its first value, and a missing key gives
		// null.
		QueryParser query = new QueryParser("oauth_token=a%20b&oauth_verifier=x%2By+z&flag&oauth_token=second");
		assertEquals("a b", query.getParameter("oauth_token"));
		assertEquals("x+y z", query.getParameter("oauth_verifier"));
		assertEquals("", query.getParameter("flag"));
		assertNull(query.getParameter("error"));
	}

	@Test
	public void linksCoverNamesTagsAndWebAddressesAndReportTheirText() {
		LinkEnabledTextView view = new LinkEnabledTextView(app);
		List<String> clicked = new ArrayList<String>();
		View[] from = new View[1];
		view.setOnTextLinkClickListener((v, link) -> {
			from[0] = v;
			clicked.add(link);
		});
		// Names with @, tags with # including underscores, and http or https addresses become
		// links; the comma after the tag stays out of it, and ftp is not linked.
		view.gatherLinks("@bob likes #tea_time, see http://a.example/x?y=1 or https://b.example/z but not ftp://c.example");
		Spanned text = (Spanned) view.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// Spans are sorted by start so that the list follows the text's order.
		Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
		List<String> linked = new ArrayList<String>();
		for (ClickableSpan span : spans) {
			linked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
			// Clicking each span reports its own text and the view to the listener.
			span.onClick(view);
		}
		assertEquals(asList("@bob", "#tea_time", "http://a.example/x?y=1", "https://b.example/z"), linked);
		assertEquals(linked, clicked);
		assertSame(view, from[0]);
	}

	private static String letters(int n) {
		char[] c = new char[n];
		Arrays.fill(c, 'a');
		return new String(c);
	}

	@Test
	public void counterCountsDownFrom140AndAReplyReservesTheName() {
		Activity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
		EditText text = compose.findViewById(R.id.tweetText);
		TextView counter = compose.findViewById(R.id.charCounter);
		View send = compose.findViewById(R.id.okButton);
		assertEquals("140", counter.getText().toString());
		// 140 letters leave 0 and keep Send enabled, 141 give -1 and disable it, and clearing the
		// text returns to 140.
		String[][] typed = { { letters(140), "0" }, { letters(141), "-1" }, { "", "140" } };
		for (String[] t : typed) {
			text.setText(t[0]);
			assertEquals(t[1], counter.getText().toString());
			assertEquals(!t[1].startsWith("-"), send.isEnabled());
		}

		// as the reader's reply sends it
		compose.sendBroadcast(new Intent("com.galvilin.t4t.REPLY").putExtra("replyToUserName", "t4tdemo")
				.putExtra("replyToTweetMsg", "Trying out").putExtra("replyToStatusId", 5008L),
				"com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
		Host.settle();
		// The reply reserves 9 characters, the length of "@t4tdemo" plus one: 131 letters give 0
		// and 132 give -1.
		text.setText(letters(131));
		assertEquals("0", counter.getText().toString());
		assertTrue(send.isEnabled());
		text.setText(letters(132));
		assertEquals("-1", counter.getText().toString());
		assertFalse(send.isEnabled());
	}

	@Test
	public void followListAdditionsKeepDbOrderAndDuplicates() {
		SettingsActivity settings = new SettingsActivity();
		// Returns the entries of the second list that are not in the first, in the second list's
		// order and keeping duplicates: b is dropped, and c stays twice.
		assertEquals(asList("c", "c"), settings.difference(new ArrayList<String>(asList("a", "b")),
				new ArrayList<String>(asList("b", "c", "c"))));
	}

	@Test
	public void updateFrequencySetsTheRepeatingAlarmAndZeroCancelsIt() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// updateFreq is stored as a string of milliseconds.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateFreq", "900000").commit();
		app.scheduleUpdates();
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(900000L, alarm.getIntervalMs());
		// The first trigger is one interval from now on the elapsed-realtime clock.
		assertEquals(SystemClock.elapsedRealtime() + 900000L, alarm.getTriggerAtMs());
		assertEquals(T4TService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Scheduling again replaces the alarm instead of adding a second one.
		app.scheduleUpdates();
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("updateFreq", "0").commit();
		// A frequency of 0 cancels the alarm.
		app.scheduleUpdates();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/** 50 items 100px wide; records the positions asked for and whether a view came back. */
	static class Items extends BaseAdapter {
		final List<Integer> asked = new ArrayList<Integer>();
		/**
		 * Counts the calls that got a view back from the list to reuse.
		 */
		int recycled;

		public int getCount() {
			return 50;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			asked.add(position);
			if (convertView != null) {
				recycled++;
				return convertView;
			}
			return new View(parent.getContext()) {
				@Override
				protected void onMeasure(int w, int h) {
					// Every item measures 100 by 40 whatever the spec, so a 300px list fits
					// exactly three.
					setMeasuredDimension(100, 40);
				}
			};
		}
	}

	private static void layOut(View list) {
		// Exactly 300 by 40, so three 100px items fill the width.
		list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 40);
	}

	private static void touch(View list, int action, float x) {
		// A touch at height 20, the list's middle, at the given x, with down time 0 and event time
		// 10.
		MotionEvent e = MotionEvent.obtain(0, 10, action, x, 20, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void horizontalListMakesOnlyTheItemsInSightAndRecyclesOnScroll() {
		HorizontalListView list = new HorizontalListView(app, null);
		Items items = new Items();
		list.setAdapter(items);
		layOut(list);
		// Only the three items in view are asked for, positions 0 to 2.
		assertEquals(asList(0, 1, 2), items.asked);
		assertEquals(3, list.getChildCount());

		// Dragging left by 100px scrolls one item: item 0 leaves, and item 3 enters reusing item
		// 0's view, so one getView call got a convertView and the first child again starts at 0.
		touch(list, MotionEvent.ACTION_DOWN, 250);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		layOut(list);
		assertEquals(asList(0, 1, 2, 3), items.asked);
		assertEquals(1, items.recycled);
		assertEquals(3, list.getChildCount());
		assertEquals(0, list.getChildAt(0).getLeft());
	}
}
