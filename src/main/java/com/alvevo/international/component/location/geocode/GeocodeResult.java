/*
 * Parses one geocoding result object into plain fields and nested types: an AddressComponent for
 * each address part, and a Geometry holding a point and a Bounds viewport. Every key read here is
 * required, so a missing one throws JSONException and aborts parsing of the whole response.
 * getAddressComponentsOfType filters the parsed components after construction.
 */
package com.alvevo.international.component.location.geocode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alvevo.international.component.location.geocode.model.LatLng;

public final class GeocodeResult {
	AddressComponent[] addressComponents;
	String formattedAddress;
	Geometry geometry;
	String[] types;
	String placeId;

	protected GeocodeResult(JSONObject result) throws JSONException {
		JSONArray addressComponentsArray = result.getJSONArray("address_components");
		this.addressComponents = new AddressComponent[addressComponentsArray.length()];
		for (int i = 0; i < addressComponentsArray.length(); i++) {
			this.addressComponents[i] = new AddressComponent(addressComponentsArray.getJSONObject(i));
		}

		this.formattedAddress = result.getString("formatted_address");
		this.geometry = new Geometry(result.getJSONObject("geometry"));

		JSONArray typesArray = result.getJSONArray("types");
		this.types = new String[typesArray.length()];
		for (int i = 0; i < typesArray.length(); i++) {
			this.types[i] = typesArray.getString(i);
		}

		this.placeId = result.getString("place_id");
	}

	public AddressComponent[] getAddressComponents() {
		return this.addressComponents;
	}

	/**
	 * Keeps array order and adds each component at most once, even if the type is repeated in its
	 * types. For example, components typed [route] and [locality, political] queried with
	 * political give one element. No match yields an empty array, and the comparison is
	 * case-sensitive.
	 */
	public AddressComponent[] getAddressComponentsOfType(String type) {
		List<AddressComponent> result = new ArrayList<>();
		for (AddressComponent addressComponent : this.getAddressComponents()) {
			for (int i = 0; i < addressComponent.getTypes().length; i++) {
				if (addressComponent.getTypes()[i].equals(type)) {
					result.add(addressComponent);
					break;
				}
			}
		}
		return result.toArray(new AddressComponent[result.size()]);
	}

	/**
	 * One address part with a long name, a short name and type tags; the types array is what
	 * getAddressComponentsOfType matches against.
	 */
	public static final class AddressComponent {

		String longName;
		String shortName;
		String[] types;

		protected AddressComponent(JSONObject json) throws JSONException {
			this.longName = json.getString("long_name");
			this.shortName = json.getString("short_name");

			JSONArray typesArray = json.getJSONArray("types");
			this.types = new String[typesArray.length()];
			for (int i = 0; i < typesArray.length(); i++) {
				this.types[i] = typesArray.getString(i);
			}
		}

		public String[] getTypes() {
			return this.types;
		}

		public String getLongName() {
			return longName;
		}
	}

	public static final class Geometry {

		LatLng location;
		String locationType;
		Bounds viewport;

		protected Geometry(JSONObject json) throws JSONException {
			JSONObject locationObj = json.getJSONObject("location");
			// Latitude and longitude are read as doubles, and a non-numeric value throws
			// JSONException.
			this.location = new LatLng(locationObj.getDouble("lat"), locationObj.getDouble("lng"));
			this.locationType = json.getString("location_type");

			this.viewport = new Bounds(json.getJSONObject("viewport"));
		}

		/**
		 * A rectangle given by its southwest and northeast corners, both of which are required.
		 */
		public static final class Bounds {

			LatLng southwest;
			LatLng northeast;

			protected Bounds(JSONObject json) throws JSONException {
				JSONObject southwest = json.getJSONObject("southwest");
				this.southwest = new LatLng(southwest.getDouble("lat"), southwest.getDouble("lng"));
				JSONObject northeast = json.getJSONObject("northeast");
				this.northeast = new LatLng(northeast.getDouble("lat"), northeast.getDouble("lng"));
			}
		}
	}
}
