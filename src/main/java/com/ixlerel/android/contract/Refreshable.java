package com.ixlerel.android.contract;

/**
 * A screen whose content can be loaded again, e.g. from the refresh menu.
 */
public interface Refreshable {
	void refresh();
}
