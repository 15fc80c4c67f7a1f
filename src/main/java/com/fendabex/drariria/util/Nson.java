/*
 * Converts SDK models to and from JSON through Gson, building one Gson per top-level class on
 * first use and caching it. Each Gson writes org.json values inside a model as nested JSON and
 * skips superclass fields that a subclass declares again. getJsonFromBundle works apart from Gson,
 * copying a Bundle into a JSONObject.
 */
package com.fendabex.drariria.util;

import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * JSON for the SDK: server answers to model objects and models to request bodies, keyed by the
 * models' Java field names; org.json objects inside a model are written as nested JSON.
 */
public class Nson {

    /**
     * Keyed by the class given to toJson or fromJson; only that class's hierarchy is checked for
     * shadowed fields, and nested model types share its Gson.
     */
    private static final Map<Class<?>, Gson> gsons = new ConcurrentHashMap<Class<?>, Gson>();

    /**
     * Every value of the bundle under its key. Bundles given here hold only strings, numbers and
     * booleans.
     */
    public static JSONObject getJsonFromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }

        for (String key : bundle.keySet()) {
            try {
                // A failing key is logged and skipped so the rest still go in: put throws for NaN
                // or infinite numbers, and a null value removes the key instead of storing it.
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                Logger.exception("can't put bundle value of " + key, e);
            }
        }
        return json;
    }

    public static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        // Keyed by runtime class, so a subclass object held as its superclass is written with all
        // its own fields.
        return gsonFor(value.getClass()).toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gsonFor(type).fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        // Example: a List<Model> type is keyed as List, which declares no instance fields, so its
        // Gson hides none of Model's shadowed fields.
        return gsonFor(rawType(type)).fromJson(json, type);
    }

    private static Class<?> rawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawType(((ParameterizedType) type).getRawType());
        }
        // Wildcards, type variables and generic arrays all share the Object key.
        return Object.class;
    }

    /**
     * A model may redeclare the fields of the class it extends (OfferwallRewardedVideoUnitInfo
     * does so for UnitInfo). Gson refuses two fields of one name, so for such a class the
     * superclass field is left out and the most-derived one takes the value.
     */
    private static Gson gsonFor(Class<?> type) {
        Gson gson = gsons.get(type);
        // get then put is not atomic, so two threads may both build a Gson for one class; the two
        // are alike and the later put stays.
        if (gson == null) {
            gson = newGson(hiddenFields(type));
            gsons.put(type, gson);
        }
        return gson;
    }

    private static Set<String> hiddenFields(Class<?> type) {
        Set<String> seen = new HashSet<String>();
        Set<String> hidden = new HashSet<String>();
        // Walks from the class upward, so the most-derived declaration of a name is seen first and
        // keeps it: if Child extends Parent and both declare id, Parent#id goes into hidden.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                if (!seen.add(field.getName())) {
                    hidden.add(c.getName() + "#" + field.getName());
                }
            }
        }
        return hidden;
    }

    private static Gson newGson(final Set<String> hidden) {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeHierarchyAdapter(JSONObject.class, new OrgJsonAdapter<JSONObject>() {
                    @Override
                    JSONObject parse(String json) throws JSONException {
                        return new JSONObject(json);
                    }
                })
                .registerTypeHierarchyAdapter(JSONArray.class, new OrgJsonAdapter<JSONArray>() {
                    @Override
                    JSONArray parse(String json) throws JSONException {
                        return new JSONArray(json);
                    }
                });

        if (!hidden.isEmpty()) {
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Matched on the declaring class, so with Parent#id hidden, Child's id is
                    // still written under the name id.
                    return hidden.contains(f.getDeclaringClass().getName() + "#" + f.getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            });
        }
        return builder.create();
    }

    /**
     * Writes an org.json value as the JSON it holds, and reads it back from that JSON.
     */
    private abstract static class OrgJsonAdapter<T> extends TypeAdapter<T> {
        abstract T parse(String json) throws JSONException;

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Written unescaped, so a JSONObject holding a=1 comes out as the nested object
                // {"a":1}, not as a quoted string.
                out.jsonValue(value.toString());
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The next value is read whole as a Gson tree and rendered back to text for org.json
            // to parse; a JSON null gives a null field rather than an empty object.
            String json = JsonParser.parseReader(in).toString();
            if ("null".equals(json)) {
                return null;
            }
            try {
                return parse(json);
            } catch (JSONException e) {
                // read may throw only IOException, and Gson's fromJson reports it as
                // JsonSyntaxException.
                throw new IOException(e);
            }
        }
    }
}
