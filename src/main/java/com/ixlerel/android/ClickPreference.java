package com.ixlerel.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A simple {@link Preference} that when clicked is marked as changed.
 * It does not store any value.
 */
public class ClickPreference extends Preference {

    public ClickPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /**
     * Clicking stores nothing; it only notifies listeners that this item changed.
     */
    @Override
    protected void onClick() {
	callChangeListener(null);
    }
}
