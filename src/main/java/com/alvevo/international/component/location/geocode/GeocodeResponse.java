/*
 * Holds one parsed geocoding reply: each entry of the results array becomes a GeocodeResult, and
 * the status and the optional error message are kept as strings.
 */
package com.alvevo.international.component.location.geocode;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeocodeResponse {
	GeocodeResult[] results;
	String status;
	String errorMessage;

	protected GeocodeResponse(JSONObject response) throws JSONException {
		// Without a results key the array stays null, so getResults can return null as well as an
		// empty array.
		if (response.has("results")) {
			JSONArray resultsArray = response.getJSONArray("results");
			this.results = new GeocodeResult[resultsArray.length()];
			for (int i = 0; i < resultsArray.length(); i++) {
				this.results[i] = new GeocodeResult(resultsArray.getJSONObject(i));
			}
		}

		this.status = response.getString("status");

		if (response.has("error_message")) {
			this.errorMessage = response.getString("error_message");
		}
	}

	public GeocodeResult[] getResults() {
		return this.results;
	}


	@Override
	public String toString() {
		return "Response{" +
				"results=" + Arrays.toString(results) +
				", status='" + status + '\'' +
				", errorMessage='" + errorMessage + '\'' +
				'}';
	}
}
