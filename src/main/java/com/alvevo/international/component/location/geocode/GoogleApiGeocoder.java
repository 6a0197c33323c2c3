/*
 * Builds a reverse-geocoding request for one coordinate. createUrlBuilder adds latlng, and sensor
 * when set, to the inherited base url builder, and execute runs the inherited fetch with it.
 */
package com.alvevo.international.component.location.geocode;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * Reverse geocoding of a latitude and longitude through the Geocoding API.
 */
public class GoogleApiGeocoder extends GeocodeRequest {
	private final double lat;
	private final double lng;
	/**
	 * Boxed so that null means the parameter is left out of the url.
	 */
	private Boolean sensor;

	public GoogleApiGeocoder(double lat, double lng, String apiKey) {
		super(apiKey);
		this.lat = lat;
		this.lng = lng;
	}

	public GoogleApiGeocoder setLanguage(String language) {
		this.language = language;
		return this;
	}

	public GoogleApiGeocoder setSensor(boolean sensor) {
		this.sensor = sensor;
		return this;
	}

	public GeocodeResponse execute() throws IOException {
		return fetch();
	}

	@Override
	protected HttpUrl.Builder createUrlBuilder() {
		// Double.toString joins the two values, so 48.85 and 2.35 give latlng=48.85,2.35.
		HttpUrl.Builder builder = newBaseUrlBuilder().addQueryParameter("latlng", lat + "," + lng);
		if (sensor != null) {
			builder.addQueryParameter("sensor", String.valueOf(sensor));
		}
		return builder;
	}
}
