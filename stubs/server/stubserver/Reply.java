package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: one reply, written as {"code","message","data"} with every scalar a string. */
public final class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final String code, message;
    final Object data;

    private Reply(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return ok("成功", data);
    }

    public static Reply ok(String message, Object data) {
        return new Reply("200", message, data);
    }

    public static Reply fail(String message) {
        return fail(message, null);
    }

    public static Reply fail(String message, Object data) {
        return new Reply("0", message, data);
    }

    /** The envelope as JSON text. */
    String json() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data == null ? new LinkedHashMap<>() : strings(data));
        return GSON.toJson(m);
    }

    /** Copies maps and lists, turning every scalar into a string and null into "". */
    private static Object strings(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), strings(e.getValue()));
            return m;
        }
        if (o instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object x : (Collection<?>) o) l.add(strings(x));
            return l;
        }
        return o == null ? "" : String.valueOf(o);
    }
}
