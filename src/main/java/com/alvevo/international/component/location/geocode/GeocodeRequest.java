/*
 * Builds a geocoding HTTP request and turns the JSON reply into a GeocodeResponse. A subclass
 * supplies the URL builder, normally starting from newBaseUrlBuilder. fetch then appends the
 * optional language and key query parameters and makes one blocking call with the shared client.
 */
package com.alvevo.international.component.location.geocode;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.net.http.HttpClientFactory;
import com.alvevo.international.net.logging.LogLevel;

public abstract class GeocodeRequest {
	protected String apiKey;
	protected String language;

	protected GeocodeRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	protected abstract HttpUrl.Builder createUrlBuilder();

	protected static HttpUrl.Builder newBaseUrlBuilder() {
		return HttpUrl.parse(GlobalConfig.getGeocoderBaseUrl()).newBuilder()
				.addPathSegment("maps")
				.addPathSegment("api")
				.addPathSegment("geocode")
				.addPathSegment("json");
	}

	/**
	 * Runs synchronously on the calling thread. A reply that is not valid JSON, or that lacks a
	 * status field, surfaces as IOException rather than JSONException.
	 */
	public GeocodeResponse fetch() throws IOException {
		OkHttpClient client = HttpClientFactory.getClient();

		HttpUrl.Builder urlBuilder = createUrlBuilder();

		if (language != null) {
			urlBuilder.addQueryParameter("language", language);
		}

		if (apiKey != null) {
			urlBuilder.addQueryParameter("key", apiKey);
		}

		Request request = new Request.Builder()
				.url(urlBuilder.build())
				.build();

		String responseBody = client
				.newCall(request)
				.execute()
				.body()
				.string();

		try {
			return new GeocodeResponse(new JSONObject(responseBody));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static LogLevel logLevel = LogLevel.BODY;
}
