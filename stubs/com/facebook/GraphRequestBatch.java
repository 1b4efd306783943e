// Stand-in for the Facebook SDK's GraphRequestBatch: runs its requests, then its callbacks.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {

	public interface Callback {
		void onBatchCompleted(GraphRequestBatch batch);
	}

	private final List<GraphRequest> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public GraphRequestBatch(GraphRequest... requests) {
		this.requests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	/**
	 * Unlike the SDK, this sends nothing; each request just answers an error.
	 */
	public GraphRequestAsyncTask executeAsync() {
		return new GraphRequestAsyncTask(this);
	}

	void answer() {
		for (GraphRequest request : requests)
			request.answer();
		for (Callback callback : callbacks)
			callback.onBatchCompleted(this);
	}
}
