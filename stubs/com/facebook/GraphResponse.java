// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request.
package com.facebook;

public class GraphResponse {

	private final FacebookRequestError error;

	public GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
