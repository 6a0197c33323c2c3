/*
 * Immutable coordinate pair whose toString gives "lat,lng" text, for example 1.5,-2.0.
 */
package com.alvevo.international.component.location.geocode.model;

/**
 * A latitude and longitude pair.
 */
public class LatLng {
	public final double lat;
	public final double lng;

	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
