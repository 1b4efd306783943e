/*
 * A serializable holder for one map position and its timestamp. The no-arg constructor leaves both
 * coordinates at 0 and the date null. Each setter changes one field alone.
 */
package com.ValsaRel.common.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * The shopper's last known position and when it was taken.
 */
public class LocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private float longitude;
	private float latitude;
	/**
	 * Null until it is set. The getter hands back the stored Date itself, so changing it changes
	 * this bean.
	 */
	private Date lastUpdate;

	public LocationBean() {
	}

	/**
	 * Longitude comes first and latitude second, the reverse of the usual lat/long order.
	 */
	public LocationBean(float longitude, float latitude, Date lastUpdate) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.lastUpdate = lastUpdate;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
