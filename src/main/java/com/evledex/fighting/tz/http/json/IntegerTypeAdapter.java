/*
 * Reuses DoubleTypeAdapter's lenient read and converts the result with intValue, which drops the
 * fraction and keeps null; "3.7" gives 3 and "abc" gives 0.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class IntegerTypeAdapter extends DoubleTypeAdapter {

    @Override
    public Number read(JsonReader reader) throws IOException {
        Number number = super.read(reader);
        if (number != null) {
            return number.intValue();
        }
        return null;
    }
}
