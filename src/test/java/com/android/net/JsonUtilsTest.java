/*
 * Checks JsonUtils' conversion between JSON text and string maps. Numbers come back as their text,
 * and nested objects and arrays stay as JSON text that can be parsed again. Malformed or null
 * input yields empty containers rather than exceptions. Maps, and lists of maps, written out as
 * JSON parse back equal to what went in.
 */
package com.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void keepsNestedValuesAsJsonTextAndNumbersAsText() {
        // The input nests an object two levels deep and holds an array whose strings use escaped
        // slashes, so the test can read both back.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(
                "{\"code\":200,\"data\":{\"memberInfo\":{\"m_id\":\"7\"}},\"pic\":[\"http:\\/\\/h\\/a.jpg\",\"b.jpg\"]}");
        assertTrue(map instanceof HashMap);
        assertEquals("200", map.get("code"));
        assertNull(map.get("missing"));
        Map<String, String> member = JsonUtils.parseJSONObjectToMap(
                JsonUtils.parseJSONObjectToMap(map.get("data")).get("memberInfo"));
        assertEquals("7", member.get("m_id"));
        // The array comes back re-serialised, so the escaped slashes return as plain slashes.
        assertEquals("[\"http://h/a.jpg\",\"b.jpg\"]", map.get("pic"));
    }

    @Test
    public void badInputGivesEmptyResults() {
        assertTrue(JsonUtils.parseJSONObjectToMap("").isEmpty());
        assertTrue(JsonUtils.parseJSONObjectToMap(null).isEmpty());
        assertTrue(JsonUtils.parseJSONObjectToMap("<html>").isEmpty());
        ArrayList<Map<String, String>> list = JsonUtils.parseJSONArrayToMapList("not json");
        assertTrue(list.isEmpty());
        // Adding the result of a null parse leaves the list empty, which shows that null input
        // gives a non-null, empty list.
        list.addAll(JsonUtils.parseJSONArrayToMapList(null));
        assertTrue(list.isEmpty());
    }

    @Test
    public void mapsAndListsRoundTrip() {
        Map<String, String> row = new HashMap<String, String>();
        // A value with quotes tests escaping, and a value that looks like a JSON array must come
        // back as a string, not as a nested array.
        row.put("name", "a \"quoted\" name");
        row.put("list", "[1,2]");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        rows.add(row);
        List<Map<String, String>> back = JsonUtils.parseJSONArrayToMapList(JsonUtils.parseMapListToJson(rows));
        assertEquals(1, back.size());
        assertEquals(row, back.get(0));
        assertEquals(row, JsonUtils.parseJSONObjectToMap(JsonUtils.parseMapToJson(row)));
    }
}
