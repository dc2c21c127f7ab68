/*
 * Stand-in for the app's obfuscated JSON library: a JSON value, read by org.json. new c(text) reads
 * an object; a_6 gives a member, a_5 an array element, a_9 a member's string, a_10 tells whether a
 * member is missing or null. Every failure is thrown as b.
 */
package a.a.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class c {

    private final Object value;

    private c(Object value) {
        this.value = value;
    }

    public c(String text) throws b {
        try {
            value = new JSONObject(text);
        } catch (RuntimeException e) {
            throw new b(String.valueOf(e.getMessage()));
        }
    }

    public c a_6(String key) throws b {
        try {
            return new c(((JSONObject) value).get(key));
        } catch (RuntimeException e) {
            throw new b(String.valueOf(e.getMessage()));
        }
    }

    public c a_5(int index) throws b {
        try {
            return new c(((JSONArray) value).get(index));
        } catch (RuntimeException e) {
            throw new b(String.valueOf(e.getMessage()));
        }
    }

    public boolean a_10(String key) throws b {
        try {
            return ((JSONObject) value).isNull(key);
        } catch (RuntimeException e) {
            throw new b(String.valueOf(e.getMessage()));
        }
    }

    public String a_9(String key) throws b {
        try {
            return ((JSONObject) value).getString(key);
        } catch (RuntimeException e) {
            throw new b(String.valueOf(e.getMessage()));
        }
    }
}
