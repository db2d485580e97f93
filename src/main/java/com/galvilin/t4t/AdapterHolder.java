/*
 * Bundles a list adapter and a user name with the reader activity they belong to.
 */
package com.galvilin.t4t;

import android.widget.BaseAdapter;

class AdapterHolder {
	BaseAdapter adapter;
	
	String userName;

	final ReaderActivity activity;
	
	AdapterHolder(ReaderActivity activity) {
		this.activity = activity;
	}
}
