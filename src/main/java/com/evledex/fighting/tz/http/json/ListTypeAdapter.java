/*
 * Turns a JSON array into an ArrayList by deserializing each element with the list's declared
 * element type through the Gson context, so adapters registered for that type apply to every item.
 * Any non-array value, such as an object or a string, yields null instead of an error.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListTypeAdapter implements JsonDeserializer<List> {

    @Override
    public List deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            // The target type must be parameterized, such as List<String>; a raw List makes this
            // cast throw ClassCastException.
            Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
            List lst = new ArrayList();
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                // Elements are added in array order, and each may itself be null if its adapter
                // returns null.
                lst.add(context.deserialize(element, type));
            }
            return lst;
        }

        return null;
    }
}
