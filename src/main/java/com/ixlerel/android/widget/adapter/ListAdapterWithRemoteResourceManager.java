/*
 * Adapter base that subscribes to a RemoteResourceManager at construction and refreshes its list
 * whenever the manager notifies observers. Each notification is posted to a Handler created in the
 * constructor, so the refresh runs on the thread that built the adapter. Calling removeObserver
 * unsubscribes it from the manager.
 */
package com.ixlerel.android.widget.adapter;

import android.content.Context;
import android.os.Handler;

import com.ixlerel.android.utils.task.RemoteResourceManager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class ListAdapterWithRemoteResourceManager<T> extends
		IxlerelListAdapter<T> implements ObservableAdapter {

	protected RemoteResourceManagerObserver mResourceObserver;
	protected RemoteResourceManager mRemoteResourceManager;
	protected Handler mHandler;
	public ListAdapterWithRemoteResourceManager(Context context, RemoteResourceManager rrm, List<T> items) {
		super(context, items);
		this.mHandler = new Handler();
		this.mRemoteResourceManager = rrm;
		this.mResourceObserver = new RemoteResourceManagerObserver();
		// Registering here means the manager holds a reference to this adapter until
		// removeObserver runs.
		this.mRemoteResourceManager.addObserver(mResourceObserver);
	}

	protected class RemoteResourceManagerObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// 回到GUI线程，更新列表
			mHandler.post(new Runnable() {
				@Override
				public void run() {					
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void removeObserver() {
		this.mRemoteResourceManager.deleteObserver(mResourceObserver);

	}
}
