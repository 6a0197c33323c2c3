package com.alvevo.international.component.location.geocode;

import b.aa;
import b.t;
import b.x;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvevo.international.net.http.HttpClientFactory;
import com.alvevo.international.net.logging.LogLevel;

/**
 * Base for Geocoding API calls. Subclasses supply the query, and fetch appends language and key
 * when set.
 */
public abstract class GeocodeRequest {
	protected String apiKey;
	protected String language;

	protected GeocodeRequest(String apiKey) {
		this.apiKey = apiKey;
	}

	protected abstract t.a_2 createUrlBuilder();

	protected static t.a_2 newBaseUrlBuilder() {
		return new t.a_2()
				.a("https")
				.d("maps.googleapis.com")
				.e("maps")
				.e("api")
				.e("geocode")
				.e("json");
	}

	/**
	 * JSON parse failures are rethrown as IOException carrying only the message, so callers handle
	 * one exception type.
	 */
	public GeocodeResponse fetch() throws IOException {
		x client = HttpClientFactory.getClient();

		t.a_2 urlBuilder = createUrlBuilder();

		// Null parameters are left out of the query.
		if (language != null) {
			urlBuilder.a("language", language);
		}

		if (apiKey != null) {
			urlBuilder.a("key", apiKey);
		}

		aa request = new aa.a_2()
				.a(urlBuilder.c())
				.a();

		String responseBody = client
				.a(request)
				.b()
				.f()
				.e();

		try {
			return new GeocodeResponse(new JSONObject(responseBody));
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	public static LogLevel logLevel = LogLevel.BODY;
}
