package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A JSON object, as parsed from the seed and request bodies and as written in replies, with typed
 * reads that tolerate numbers sent as text.
 */
class Obj extends LinkedHashMap<String, Object> {
    Obj with(String key, Object value) {
        put(key, value);
        return this;
    }

    long l(String key) {
        Object v = get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        return v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString().trim());
    }

    int i(String key) {
        return (int) l(key);
    }

    boolean b(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : "true".equals(v);
    }

    /** The text of a value, or null for a missing, null or blank one. */
    String s(String key) {
        Object v = get(key);
        return v == null || v.toString().trim().isEmpty() ? null : v.toString();
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String key) {
        Object v = get(key);
        if (v instanceof List) return (List<Object>) v;
        List<Object> list = new ArrayList<>();
        put(key, list);
        return list;
    }

    /** A copy holding only the given keys, JSON null for those missing. */
    Obj pick(String... keys) {
        Obj o = new Obj();
        for (String k : keys) o.put(k, get(k));
        return o;
    }

    Obj copy() {
        Obj o = new Obj();
        o.putAll(this);
        return o;
    }
}
