/*
 * Holds the added uri models in order; LoadRequest asks find for a model before falling back to a
 * file path.
 */
package com.allaren.image.uri;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The uri models added to the loader.
 */
public class UriModelRegistry {
    /**
     * Copy-on-write, so find can iterate while a() adds a model on another thread.
     */
    private final CopyOnWriteArrayList<UriModel> models = new CopyOnWriteArrayList<>();

    public UriModelRegistry a(UriModel model) {
        models.add(model);
        return this;
    }

    public UriModel find(String uri) {
        for (UriModel model : models) {
            // The first model added that matches wins; later ones are never asked.
            if (model.match(uri)) {
                return model;
            }
        }
        return null;
    }
}
