/*
 * Reads Gson booleans leniently, accepting JSON booleans, numbers or strings, and writes booleans
 * unchanged.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                // Only the integer 1 maps to true; 0 or 2 map to false, and a fraction such as 1.5
                // makes nextInt throw NumberFormatException.
                return reader.nextInt() == 1;
            case STRING:
                // parseBoolean is true only for "true" in any letter case, so "1" or "yes" read as
                // false.
                return Boolean.parseBoolean(reader.nextString());
            case NULL:
                reader.nextNull();
                return null;
            default:
                // Arrays and objects are skipped so the reader stays aligned, and they read as
                // null.
                reader.skipValue();
        }
        return null;
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        writer.value(value);
    }
}
