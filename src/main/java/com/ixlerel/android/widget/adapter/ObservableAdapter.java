/*
 * Contract for adapters that can detach their own data-source observers on request.
 */
package com.ixlerel.android.widget.adapter;

public interface ObservableAdapter {
	public void removeObserver();
}
