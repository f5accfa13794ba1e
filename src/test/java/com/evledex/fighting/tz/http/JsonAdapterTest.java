/*
 * Registers the app's lenient Gson adapters on a fresh Gson and reads small JSON objects into
 * Reply. This pins down how each adapter treats numbers, numeric strings, nulls, wrong types and
 * non-array lists.
 */
package com.evledex.fighting.tz.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evledex.fighting.tz.http.json.BooleanTypeAdapter;
import com.evledex.fighting.tz.http.json.DoubleTypeAdapter;
import com.evledex.fighting.tz.http.json.FloatTypeAdapter;
import com.evledex.fighting.tz.http.json.IntegerTypeAdapter;
import com.evledex.fighting.tz.http.json.ListTypeAdapter;
import com.evledex.fighting.tz.http.json.LongTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Job 18: the lenient JSON adapters, registered as a caller does. */
public class JsonAdapterTest {

    /**
     * money is a primitive double because the Double adapter is registered for double.class only;
     * the other fields are boxed to match their adapters.
     */
    private static class Reply {
        Boolean ok;
        Integer count;
        Long id;
        Float rate;
        double money;
        List<Integer> items;
    }

    /**
     * registerTypeHierarchyAdapter makes List and all its subtypes use ListTypeAdapter; the other
     * adapters match only their exact registered type.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
            .registerTypeAdapter(Long.class, new LongTypeAdapter())
            .registerTypeAdapter(Float.class, new FloatTypeAdapter())
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeHierarchyAdapter(List.class, new ListTypeAdapter())
            .create();

    private static Reply read(String json) {
        return GSON.fromJson(json, Reply.class);
    }

    @Test
    public void booleansFromOneOrTrue() {
        assertTrue(read("{\"ok\":1}").ok);
        assertTrue(read("{\"ok\":\"TRUE\"}").ok);
        // Only 1 and the string true, in any case, read as true; other numbers and strings read
        // false, and null or an object reads null.
        assertFalse(read("{\"ok\":2}").ok);
        assertFalse(read("{\"ok\":\"yes\"}").ok);
        assertNull(read("{\"ok\":null}").ok);
        assertNull(read("{\"ok\":{}}").ok);
    }

    @Test
    public void numbersFromNumericStringsAndZeroForBadOnes() {
        Reply reply = read("{\"count\":\"3.9\",\"id\":\"12\",\"rate\":\"1.5\",\"money\":\"4.99\"}");
        // "3.9" read as Integer gives 3: the fraction is dropped, not rounded.
        assertEquals(Integer.valueOf(3), reply.count);
        assertEquals(Long.valueOf(12), reply.id);
        assertEquals(Float.valueOf(1.5f), reply.rate);
        assertEquals(4.99, reply.money, 0);

        reply = read("{\"count\":\"abc\",\"id\":[1],\"rate\":null,\"money\":\"abc\"}");
        // Unparseable text and an array read as 0, but a JSON null stays null.
        assertEquals(Integer.valueOf(0), reply.count);
        assertEquals(Long.valueOf(0), reply.id);
        assertNull(reply.rate);
        assertEquals(0, reply.money, 0);
    }

    @Test
    public void listsOnlyFromArrays() {
        assertEquals(Arrays.asList(1, 2), read("{\"items\":[1,\"2\"]}").items);
        // A string is not split into items; only an array gives a list, and its element "2" still
        // reads as 2.
        assertNull(read("{\"items\":\"1,2\"}").items);
    }
}
