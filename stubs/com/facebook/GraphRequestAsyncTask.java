// Stand-in for the Facebook SDK's GraphRequestAsyncTask: answers its batch on the main thread after the caller returns, unless cancelled first.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class GraphRequestAsyncTask {

	private volatile boolean cancelled = false;

	GraphRequestAsyncTask(final GraphRequestBatch batch) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled)
					batch.answer();
			}
		});
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean wasRunning = !cancelled;
		cancelled = true;
		return wasRunning;
	}
}
