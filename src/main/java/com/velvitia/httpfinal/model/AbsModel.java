/*
 * Keeps one lazily made instance per model subclass, built by reflection through its no-argument
 * constructor.
 */
package com.velvitia.httpfinal.model;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base of the models: one instance per model class.
 */
public abstract class AbsModel {

    private static final Map<Class<? extends AbsModel>, AbsModel> instances = new HashMap<>();

    /**
     * Synchronized, so two threads asking for the same class get the same instance.
     */
    public static synchronized AbsModel getInstance(Class<? extends AbsModel> modelClass) {
        AbsModel model = instances.get(modelClass);
        if (model == null) {
            try {
                // Needs an accessible no-argument constructor; a reflective failure is rethrown as
                // IllegalStateException.
                model = modelClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            instances.put(modelClass, model);
        }
        return model;
    }

    /**
     * A plain text part of a multipart request.
     */
    protected RequestBody toRequestBody(String value) {
        // Sent as text/plain, as for a form field in a multipart upload.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
