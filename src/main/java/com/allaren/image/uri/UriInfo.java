package com.allaren.image.uri;

/**
 * A parsed image uri: the uri itself and the key its data is cached under.
 */
public class UriInfo {
    private final String uri;
    private final String key;

    private UriInfo(String uri, String key) {
        this.uri = uri;
        this.key = key;
    }

    /** File paths and file:// uris share one key. */
    public static UriInfo parse(String uri) {
        String key = uri;
        if (uri != null && uri.startsWith("file://")) {
            key = uri.substring("file://".length());
        }
        return new UriInfo(uri, key);
    }

    public String getUri() {
        return uri;
    }

    public String getKey() {
        return key;
    }
}
