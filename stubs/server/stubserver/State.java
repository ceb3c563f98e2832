package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: the one in-memory state (tables of rows, uploaded files). */
public final class State {
    static final String HOST = "http://www.api-host.example";
    private static final State STATE = new State();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public static State get() {
        return STATE;
    }

    /** Loads every data/*.json: an object of table name -> array of rows. */
    @SuppressWarnings("unchecked")
    synchronized void load(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data directory " + dir.getAbsolutePath());
        for (File f : files) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : o.entrySet()) {
                for (JsonElement row : t.getValue().getAsJsonArray()) {
                    table(t.getKey()).add((Map<String, Object>) plain(row));
                }
            }
        }
    }

    /** JSON to LinkedHashMap / ArrayList / String (null -> ""). */
    static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        return e.isJsonNull() ? "" : e.getAsString();
    }

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized Map<String, Object> find(String table, String field, Object value) {
        List<Map<String, Object>> l = findAll(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    public synchronized String nextId(String table) {
        int id = lastIds.getOrDefault(table, 0);
        for (Map<String, Object> row : tables.getOrDefault(table, new ArrayList<>())) {
            try {
                id = Math.max(id, Integer.parseInt(String.valueOf(row.get("id"))));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        lastIds.put(table, id + 1);
        return String.valueOf(id + 1);
    }

    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) row.put("id", nextId(table));
        table(table).add(row);
        return row;
    }

    public synchronized Map<String, Object> member(String mId) {
        return find("member", "m_id", mId);
    }

    public synchronized String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public synchronized String saveUpload(Req.Upload u) {
        String ext = u.filename.replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        String name = nextId("upload") + ext;
        uploads.put(name, u.bytes);
        return HOST + "/uploads/" + name;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    public synchronized String image(String name) {
        return HOST + "/static/" + name + ".png";
    }

    public static <T> List<T> page(List<T> all, int p, int size) {
        int from = (Math.max(p, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a row to the member's ledger (Member/payLog): type 1..7, finance "1" income / "2" expense. */
    public synchronized void payLog(String mId, String type, String finance, Object money) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("m_id", mId);
        row.put("type", type);
        row.put("finance_type", finance);
        row.put("money", money);
        row.put("create_time", now());
        insert("pay_log", row);
    }

    /** Adds n to an integer field of a row. */
    public static void add(Map<String, Object> row, String field, long n) {
        row.put(field, String.valueOf(num(row.get(field)) + n));
    }

    /** The integer value of a field ("" or bad -> 0). */
    public static long num(Object v) {
        try {
            return (long) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
