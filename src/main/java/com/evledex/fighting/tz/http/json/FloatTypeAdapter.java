/*
 * Reuses DoubleTypeAdapter's lenient read and narrows the result to float, keeping null; for
 * example, "3.7" gives 3.7f and "abc" gives 0f.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class FloatTypeAdapter extends DoubleTypeAdapter {
    @Override
    public Number read(JsonReader reader) throws IOException {
        Number number = super.read(reader);
        if (number != null) {
            return number.floatValue();
        }

        return null;
    }

}
