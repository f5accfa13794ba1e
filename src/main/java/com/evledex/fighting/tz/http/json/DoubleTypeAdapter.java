/*
 * Reads numbers leniently and serves as the base for the float, integer and long adapters. A JSON
 * number or numeric string becomes a double, JSON null stays null, and any other value becomes 0.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Number> {
    @Override
    public Number read(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case NUMBER:
                return reader.nextDouble();
            case STRING:
                try {
                    // The string is consumed before parsing, so an unparsable one such as "abc" is
                    // already read and falls through to 0.
                    return Double.parseDouble(reader.nextString());
                } catch (NumberFormatException ignored) {

                }
                break;
            case NULL:
                reader.nextNull();
                return null;
            default:
                // Arrays, objects and booleans are skipped to keep the reader aligned, then read
                // as 0.
                reader.skipValue();
                break;
        }

        return 0;
    }

    @Override
    public void write(JsonWriter writer, Number value) throws IOException {
        writer.value(value);
    }

}
