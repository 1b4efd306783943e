package com.VelleLin.pdn.beans;

/**
 * Ad error bean class.  <br><br>
 */

public class PDNAdError {
	/** Error Id */
	private long errorId;
	
	/** Error Description */
	private String errorDescription;
	
	/**
	 * Constructor.
	 * @param errorId long
	 * @param errorDescription String
	 */
	public PDNAdError(long errorId, String errorDescription) {
		// There are no setters, so the id and description keep the values passed here, including a
		// null description.
		this.errorId = errorId;
		this.errorDescription = errorDescription;
	}

	/**
	 * Get error Id.
	 * @return long
	 */
	public long getErrorId() {
		return errorId;
	}

	/**
	 * Get error Description.
	 * @return String
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

}
