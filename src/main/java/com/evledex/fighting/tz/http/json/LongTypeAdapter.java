/*
 * Reuses DoubleTypeAdapter's lenient read and converts with longValue, which drops the fraction
 * and keeps null; "7.9" gives 7 and "abc" gives 0.
 */
package com.evledex.fighting.tz.http.json;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class LongTypeAdapter extends DoubleTypeAdapter {

    @Override
    public Number read(JsonReader reader) throws IOException {
        Number number = super.read(reader);
        if (number != null) {
            return number.longValue();
        }

        return null;
    }

}
