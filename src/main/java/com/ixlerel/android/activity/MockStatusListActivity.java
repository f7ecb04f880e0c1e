/*
 * A list activity that adds nothing to the platform ListActivity's creation.
 */
package com.ixlerel.android.activity;

import android.app.ListActivity;
import android.os.Bundle;

public class MockStatusListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
