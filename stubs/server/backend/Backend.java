/*
 * Backend stand-in: the app's real server cannot be had here, so this small in-memory server lets
 * the app's code run against data. It listens on 127.0.0.1 at a free port; the app reaches it only
 * through the JVM's http.proxyHost/http.proxyPort, so every host written in the app lands here.
 * Collections are seeded from the JSON files in stubs/server (data.json, then the others by name):
 * each file's "routes" map paths (after /a/, with // folded) to "collection operation [arguments]",
 * and its "collections" add rows. An argument "field=key" of list/array matches a row's field with
 * the request's key (for example "itemId=id"). A JSON array body is kept as the request's "list".
 * A route may hold several steps separated by ";" (see steps).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private final HttpServer server;
    private final Map<String, String> routes = new LinkedHashMap<>();
    private final Map<String, JSONArray> store = new LinkedHashMap<>();
    private final Path uploads;
    private int nextId = 1000;

    public Backend(Path seeds) throws IOException {
        List<Path> files = new ArrayList<>();
        try (java.util.stream.Stream<Path> list = Files.list(seeds)) {
            list.filter(f -> f.toString().endsWith(".json")).sorted((a, b) -> a.endsWith("data.json") ? -1 : b.endsWith("data.json") ? 1 : a.compareTo(b)).forEach(files::add);
        }
        for (Path seed : files) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
            data.getJSONObject("routes").forEach((path, route) -> routes.put(path, (String) route));
            data.getJSONObject("collections").forEach((name, rows) -> rows(name).addAll((JSONArray) rows));
        }
        uploads = Files.createTempDirectory("uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        });
    }

    /** Starts a server seeded from stubs/server and points the JVM's HTTP proxy at it. */
    public static Backend startAsProxy() throws IOException {
        Backend backend = new Backend(Paths.get("stubs/server"));
        backend.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The rows a collection now holds (live), for tests that check what the app saved. */
    public JSONArray rows(String collection) {
        return store.computeIfAbsent(collection, k -> new JSONArray());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/a/", "").replaceFirst("^/", "");
        java.util.regex.Matcher kept = java.util.regex.Pattern.compile("(^|/)upload/([^/]+)$").matcher(path);
        if (kept.find() && Files.isRegularFile(uploads.resolve(kept.group(2)))) {
            // an uploaded file ("/upload/<name>" after whatever prefix the app puts before it) is served back as kept
            byte[] file = Files.readAllBytes(uploads.resolve(kept.group(2)));
            String type = Files.probeContentType(uploads.resolve(kept.group(2)));
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        JSONObject request = new JSONObject();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                request.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!contentType.startsWith("multipart/") && text.startsWith("{")) {
            request.putAll(JSON.parseObject(text));
        } else if (!contentType.startsWith("multipart/") && text.startsWith("[")) {
            request.put("list", JSON.parseArray(text));
        }
        JSONObject reply;
        String route = routes.get(path);
        if (route == null) {
            reply = refuse("未知接口：" + path);
        } else if (contentType.startsWith("multipart/")) {
            reply = upload(contentType, body);
        } else {
            synchronized (this) {
                reply = steps(route, request);
            }
        }
        byte[] out = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Runs a route's steps ("step ; step ..."): each later step sees the request with the first
     * step's row merged in (so "id" is a new row's id). Answers the first step's reply, or a refusal.
     */
    private JSONObject steps(String route, JSONObject request) {
        JSONObject first = null;
        for (String step : route.split("\\s*;\\s*")) {
            JSONObject reply = operate(step.trim().split("\\s+"), request);
            if (reply.getIntValue("code") != 0) {
                return reply;
            }
            if (first == null) {
                first = reply;
                if (reply.get("data") instanceof JSONObject) {
                    request = new JSONObject(new LinkedHashMap<>(request));
                    request.putAll(reply.getJSONObject("data"));
                }
            }
        }
        return first;
    }

    private JSONObject operate(String[] route, JSONObject request) {
        JSONArray rows = rows(route[0]);
        String op = route[1];
        switch (op) {
            case "default": {
                // default <field>=<key> <field>=<value> ...: each row whose field is the request's key gets each value its field lacks
                String[] key = route[2].split("=", 2);
                for (JSONObject row : matching(rows, key[0], request.getString(key[1]))) {
                    for (int i = 3; i < route.length; i++) {
                        String[] pair = route[i].split("=", 2);
                        if (row.getString(pair[0]) == null || row.getString(pair[0]).isEmpty()) {
                            row.put(pair[0], pair[1]);
                        }
                    }
                }
                return ok(null);
            }
            case "tally": {
                // tally <field>=<key> <records> <link>[=<row field>][,...] <num> <done> <left> [<total>]: each row whose field
                // is the request's key gets done = the sum of num over the records whose link fields equal its own (its id
                // by default), and left = its total less done (with no total: what done and left came to before)
                String[] key = route[2].split("=", 2);
                for (JSONObject row : matching(rows, key[0], request.getString(key[1]))) {
                    List<?> records = rows(route[3]);
                    for (String link : route[4].split(",")) {
                        String[] pair = link.split("=", 2);
                        records = matching(records, pair[0], row.getString(pair.length > 1 ? pair[1] : "id"));
                    }
                    java.math.BigDecimal done = java.math.BigDecimal.ZERO;
                    for (Object record : records) {
                        done = done.add(number(((JSONObject) record).get(route[5])));
                    }
                    java.math.BigDecimal whole = route.length > 8 ? number(row.get(route[8])) : number(row.get(route[6])).add(number(row.get(route[7])));
                    row.put(route[6], done.toPlainString());
                    row.put(route[7], whole.subtract(done).toPlainString());
                }
                return ok(null);
            }
            case "split": {
                // split <list key> <parent field>=<key> <by> <line collection> <line field> [<sum>=<num> ...]: a new row for
                // each value of by in the request's list (its first line's fields, the parent field set to the request's
                // key, each sum the total of its lines' num); each line is kept in line collection with the parent field
                // and the line field set to its row's id
                String[] parent = route[3].split("=", 2);
                JSONArray list = request.getJSONArray(route[2]);
                Map<String, JSONObject> groups = new LinkedHashMap<>();
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject line = new JSONObject(new LinkedHashMap<>(list.getJSONObject(i)));
                    line.put(parent[0], request.get(parent[1]));
                    JSONObject group = groups.computeIfAbsent(line.getString(route[4]), k -> {
                        JSONObject g = new JSONObject(new LinkedHashMap<>(line));
                        g.put("id", String.valueOf(nextId++));
                        for (int j = 7; j < route.length; j++) {
                            g.put(route[j].split("=", 2)[0], "0");
                        }
                        rows.add(g);
                        return g;
                    });
                    for (int j = 7; j < route.length; j++) {
                        String[] sum = route[j].split("=", 2);
                        group.put(sum[0], number(group.get(sum[0])).add(number(line.get(sum[1]))).toPlainString());
                    }
                    line.put(route[6], group.getString("id"));
                    line.put("id", String.valueOf(nextId++));
                    rows(route[5]).add(line);
                }
                return ok(null);
            }
            case "list":
                return page(filter(rows, mapped(route, request)), request);
            case "array":
                return ok(filter(rows, mapped(route, request)));
            case "get":
                return one(rows, "id", request);
            case "find":
                return one(rows, route[2], request);
            case "add": {
                JSONObject row = new JSONObject(request);
                row.put("id", String.valueOf(nextId++));
                rows.add(row);
                return ok(row);
            }
            case "edit": {
                JSONObject row = byField(rows, "id", request.getString("id"));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString("id"));
                }
                row.putAll(request);
                return ok(row);
            }
            case "remove":
                return rows.remove(byField(rows, "id", request.getString("id"))) ? ok(null) : refuse("记录不存在：" + request.getString("id"));
            case "status": {
                // status <field> <value> [<field> <value> ...]: sets fields of the row named by id
                JSONObject row = byField(rows, "id", request.getString("id"));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString("id"));
                }
                for (int i = 2; i + 1 < route.length; i += 2) {
                    row.put(route[i], route[i + 1]);
                }
                return ok(row);
            }
            case "login": {
                // login <request field holding the password>: the user named by loginName
                JSONObject user = byField(rows, "loginName", request.getString("loginName"));
                if (user == null || !user.getString("password").equals(request.getString(route[2]))) {
                    return refuse("用户名或密码错误");
                }
                return ok(user);
            }
            case "set": {
                // set <key field> <field>: writes the request's field into the row named by the key
                JSONObject row = byField(rows, route[2], request.getString(route[2]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(route[2]));
                }
                row.put(route[3], request.get(route[3]));
                return ok(row);
            }
            case "new": {
                // new <field=value ...>: add, and each field the request leaves empty gets its value ({id}: the new id)
                JSONObject row = (JSONObject) operate(new String[]{route[0], "add"}, request).get("data");
                for (int i = 2; i < route.length; i++) {
                    String[] pair = route[i].split("=", 2);
                    if (row.getString(pair[0]) == null || row.getString(pair[0]).isEmpty()) {
                        row.put(pair[0], pair[1].replace("{id}", row.getString("id")));
                    }
                }
                return ok(row);
            }
            case "keyed": {
                // keyed <key field> <op> [args]: an id-based op on the row whose key field equals the request's
                JSONObject row = byField(rows, route[2], request.getString(route[2]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(route[2]));
                }
                JSONObject keyed = new JSONObject(new LinkedHashMap<>(request));
                keyed.put("id", row.getString("id"));
                String[] rest = new String[route.length - 2];
                rest[0] = route[0];
                System.arraycopy(route, 3, rest, 1, route.length - 3);
                return operate(rest, keyed);
            }
            case "part": {
                // part <list field> [group field]: the list the row named by id holds, grouped into
                // rows {group field, list field: [...]} (each with its first entry's fields) when asked
                JSONObject row = byField(rows, "id", request.getString("id"));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString("id"));
                }
                JSONArray list = row.containsKey(route[2]) ? row.getJSONArray(route[2]) : new JSONArray();
                if (route.length < 4) {
                    return ok(list);
                }
                Map<String, JSONObject> groups = new LinkedHashMap<>();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    JSONObject group = groups.computeIfAbsent(entry.getString(route[3]), k -> {
                        JSONObject g = new JSONObject(new LinkedHashMap<>(entry));
                        g.put(route[2], new JSONArray());
                        return g;
                    });
                    group.getJSONArray(route[2]).add(entry);
                }
                return ok(new ArrayList<>(groups.values()));
            }
            case "update": {
                // update <field>=<key> <field>=<key>...: the row whose first field equals the
                // request's key gets each further field set from the request's key
                String[] by = route[2].split("=", 2);
                JSONObject row = byField(rows, by[0], request.getString(by[1]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(by[1]));
                }
                JSONObject values = mapped(route, request);
                for (int i = 3; i < route.length; i++) {
                    String field = route[i].split("=", 2)[0];
                    row.put(field, values.get(field));
                }
                return ok(row);
            }
            case "editlist": {
                // editlist: a JSON array body (kept as "list"), each element merged into its row by id
                JSONArray list = request.getJSONArray("list");
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject row = byField(rows, "id", list.getJSONObject(i).getString("id"));
                    if (row == null) {
                        return refuse("记录不存在：" + list.getJSONObject(i).getString("id"));
                    }
                    row.putAll(list.getJSONObject(i));
                }
                return ok(null);
            }
            case "push": {
                // push <list field> <field>=<key>: the request into the list of the row whose field equals the
                // request's key (merged into the entry with its id, else added with a new id); answers the entry
                String[] key = route[3].split("=", 2);
                JSONObject row = byField(rows, key[0], request.getString(key[1]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(key[1]));
                }
                if (row.getJSONArray(route[2]) == null) {
                    row.put(route[2], new JSONArray());
                }
                JSONObject entry = byField(row.getJSONArray(route[2]), "id", request.getString("id"));
                if (entry == null) {
                    entry = new JSONObject(new LinkedHashMap<>(request));
                    if (entry.getString("id") == null || entry.getString("id").isEmpty()) {
                        entry.put("id", String.valueOf(nextId++));
                    }
                    row.getJSONArray(route[2]).add(entry);
                } else {
                    entry.putAll(request);
                }
                return ok(entry);
            }
            case "fill": {
                // fill <field>=<key> <target>=<source> [<collection> <their key> <their field>]: in each row whose field
                // equals the request's key, target gets source's value, or the their field of the collection's row whose
                // their key is that value ("list.field": in each entry of that list; as a source: its first entry)
                String[] key = route[2].split("=", 2);
                String[] pair = route[3].split("=", 2);
                String[] target = pair[0].split("\\.", 2);
                for (JSONObject row : matching(rows, key[0], request.getString(key[1]))) {
                    List<JSONObject> places = target.length > 1 ? entries(row, target[0]) : List.of(row);
                    for (JSONObject place : places) {
                        Object value = target.length > 1 ? place.get(pair[1]) : field(row, pair[1]);
                        if (route.length > 6) {
                            JSONObject found = byField(rows(route[4]), route[5], value == null ? null : String.valueOf(value));
                            value = found == null ? null : found.get(route[6]);
                        }
                        if (value != null) {
                            place.put(target[target.length - 1], value);
                        }
                    }
                }
                return ok(null);
            }
            case "group": {
                // group <list key> <group field> <field>=<key> [replace]: as children, but one row per group field
                // value of the request's list, holding that value's entries (each given an id) as its list key
                String[] pair = route[4].split("=", 2);
                String parent = request.getString(pair[1]);
                if (route.length > 5 && "replace".equals(route[5])) {
                    rows.removeIf(r -> parent != null && parent.equals(((JSONObject) r).getString(pair[0])));
                }
                Map<String, JSONObject> groups = new LinkedHashMap<>();
                JSONArray list = request.getJSONArray(route[2]);
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject entry = new JSONObject(new LinkedHashMap<>(list.getJSONObject(i)));
                    if (entry.getString("id") == null || entry.getString("id").isEmpty()) {
                        entry.put("id", String.valueOf(nextId++));
                    }
                    JSONObject group = groups.computeIfAbsent(entry.getString(route[3]), k -> {
                        JSONObject g = new JSONObject(new LinkedHashMap<>(entry));
                        g.put("id", String.valueOf(nextId++));
                        g.put(pair[0], parent);
                        g.put(route[2], new JSONArray());
                        rows.add(g);
                        return g;
                    });
                    group.getJSONArray(route[2]).add(entry);
                }
                return ok(null);
            }
            case "sum": {
                // sum <field>=<key> <target>=<list>.<number field> ...: in each row whose field equals the
                // request's key, each target gets the total of that number field over the entries of that list
                String[] key = route[2].split("=", 2);
                for (JSONObject row : matching(rows, key[0], request.getString(key[1]))) {
                    for (int i = 3; i < route.length; i++) {
                        String[] pair = route[i].split("=", 2);
                        String[] source = pair[1].split("\\.", 2);
                        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
                        for (JSONObject entry : entries(row, source[0])) {
                            total = total.add(number(entry.get(source[1])));
                        }
                        row.put(pair[0], total.stripTrailingZeros().toPlainString());
                    }
                }
                return ok(null);
            }
            case "children": {
                // children <list key> <field>=<key> [replace]: stores each row of the request's list
                // with field set to the request's key (replace: drops that key's rows first)
                String[] pair = route[3].split("=", 2);
                String parent = request.getString(pair[1]);
                if (route.length > 4 && "replace".equals(route[4])) {
                    rows.removeIf(r -> parent != null && parent.equals(((JSONObject) r).getString(pair[0])));
                }
                JSONArray list = request.getJSONArray(route[2]);
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject row = new JSONObject(list.getJSONObject(i));
                    row.put(pair[0], parent);
                    JSONObject old = byField(rows, "id", row.getString("id"));
                    if (old != null) {
                        old.putAll(row);
                    } else {
                        if (row.getString("id") == null || row.getString("id").isEmpty()) {
                            row.put("id", String.valueOf(nextId++));
                        }
                        rows.add(row);
                    }
                }
                return ok(null);
            }
            case "join": {
                // join <field>=<key> <listField> <collection> <childField>: the row named by the key,
                // with the rows of collection whose childField is its id as listField
                String[] key = route[2].split("=", 2);
                JSONObject row = byField(rows, key[0], request.getString(key[1]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(key[1]));
                }
                JSONObject joined = new JSONObject(new LinkedHashMap<>(row));
                joined.put(route[3], filter(rows(route[4]), new JSONObject(Map.of(route[5], row.get("id")))));
                return ok(joined);
            }
            case "by": {
                // by <key> <value>=<op> ...: the operation named for the request's value of key
                for (int i = 3; i < route.length; i++) {
                    String[] pair = route[i].split("=", 2);
                    if (pair[0].equals(request.getString(route[2]))) {
                        return operate(new String[]{route[0], pair[1]}, request);
                    }
                }
                return refuse("未知操作：" + request.getString(route[2]));
            }
            case "copy": {
                // copy <collection> <field>=<key> <match field>...: adds a copy (new id, field set to the request's
                // key) of each row of collection whose match fields equal the request's non-empty values
                String[] pair = route[3].split("=", 2);
                JSONObject query = new JSONObject();
                for (int i = 4; i < route.length; i++) {
                    query.put(route[i], request.get(route[i]));
                }
                for (JSONObject from : filter(rows(route[2]), query)) {
                    JSONObject row = new JSONObject(new LinkedHashMap<>(from));
                    row.put("id", String.valueOf(nextId++));
                    row.put(pair[0], request.get(pair[1]));
                    rows.add(row);
                }
                return ok(null);
            }
            case "via": {
                // via <collection> <field>=<key> <field>...: the rows (paged) whose named fields equal those of
                // collection's row named by the key
                String[] key = route[3].split("=", 2);
                JSONObject row = byField(rows(route[2]), key[0], request.getString(key[1]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(key[1]));
                }
                JSONObject query = new JSONObject();
                for (int i = 4; i < route.length; i++) {
                    query.put(route[i], row.get(route[i]));
                }
                return page(filter(rows, query), request);
            }
            case "move": {
                // move <field>=<key> <quantity key> <number field>... <field>=<key>...: moves the quantity off the row's
                // number fields into a copy (new id; all of it: the row itself) with fields set from the request's non-empty keys
                String[] key = route[2].split("=", 2);
                JSONObject row = byField(rows, key[0], request.getString(key[1]));
                if (row == null) {
                    return refuse("记录不存在：" + request.getString(key[1]));
                }
                java.math.BigDecimal num = new java.math.BigDecimal(request.getString(route[3]));
                java.math.BigDecimal had = number(row.get(route[4]));
                if (num.compareTo(had) > 0) {
                    return refuse("数量不足：" + had.toPlainString());
                }
                JSONObject moved = row;
                if (num.compareTo(had) < 0) {
                    moved = new JSONObject(new LinkedHashMap<>(row));
                    moved.put("id", String.valueOf(nextId++));
                    rows.add(moved);
                }
                for (int i = 4; i < route.length; i++) {
                    String[] pair = route[i].split("=", 2);
                    if (pair.length == 1 && moved != row) {
                        row.put(pair[0], number(row.get(pair[0])).subtract(num).toPlainString());
                        moved.put(pair[0], num.toPlainString());
                    } else if (pair.length == 2 && request.getString(pair[1]) != null && !request.getString(pair[1]).isEmpty()) {
                        moved.put(pair[0], request.get(pair[1]));
                    }
                }
                return ok(moved);
            }
            case "adjust": {
                // adjust <list> <field>=<key>... <field>+<key>|<field>-<key>... [new <collection> <its field>=<key> <field>=<its field>...]:
                // adds or takes each list element's number on the first row whose fields equal its non-empty keys; new: if none,
                // adds a copy of a row of its first key, with its keys, zeroed numbers and the fields of collection's row named by its key
                int at = java.util.Arrays.asList(route).indexOf("new");
                int end = at < 0 ? route.length : at;
                for (JSONObject element : elements(request, route[2])) {
                    JSONObject query = new JSONObject();
                    for (int i = 3; i < end; i++) {
                        String[] pair = route[i].split("=", 2);
                        if (pair.length == 2) {
                            query.put(pair[0], element.get(pair[1]));
                        }
                    }
                    List<JSONObject> found = filter(rows, query);
                    JSONObject row = found.isEmpty() ? null : found.get(0);
                    if (row == null && at < 0) {
                        return refuse("记录不存在：" + query.values());
                    }
                    if (row == null) {
                        String[] first = route[3].split("=", 2);
                        JSONObject template = byField(rows, first[0], element.getString(first[1]));
                        row = template == null ? new JSONObject() : new JSONObject(new LinkedHashMap<>(template));
                        row.put("id", String.valueOf(nextId++));
                        for (Map.Entry<String, Object> e : query.entrySet()) {
                            if (e.getValue() != null && !String.valueOf(e.getValue()).isEmpty()) {
                                row.put(e.getKey(), e.getValue());
                            }
                        }
                        String[] by = route[at + 2].split("=", 2);
                        JSONObject from = byField(rows(route[at + 1]), by[0], element.getString(by[1]));
                        for (int i = at + 3; from != null && i < route.length; i++) {
                            String[] pair = route[i].split("=", 2);
                            row.put(pair[0], from.get(pair[1]));
                        }
                        for (int i = 3; i < end; i++) {
                            if (!route[i].contains("=")) {
                                row.put(route[i].split("[+-]", 2)[0], "0");
                            }
                        }
                        rows.add(row);
                    }
                    for (int i = 3; i < end; i++) {
                        if (!route[i].contains("=")) {
                            String[] pair = route[i].split("[+-]", 2);
                            java.math.BigDecimal num = number(element.get(pair[1]));
                            java.math.BigDecimal now = number(row.get(pair[0]));
                            row.put(pair[0], (route[i].contains("+") ? now.add(num) : now.subtract(num)).toPlainString());
                        }
                    }
                }
                return ok(null);
            }
            case "values": {
                // values <key> <field>=<key>: a row per comma-separated value of the request's key, with field set to the
                // request's key, replacing that key's rows
                String[] pair = route[3].split("=", 2);
                String parent = request.getString(pair[1]);
                rows.removeIf(r -> parent != null && parent.equals(((JSONObject) r).getString(pair[0])));
                String values = request.getString(route[2]);
                for (String value : (values == null ? "" : values).split(",")) {
                    if (!value.trim().isEmpty()) {
                        JSONObject row = new JSONObject();
                        row.put("id", String.valueOf(nextId++));
                        row.put(pair[0], parent);
                        row.put(route[2], value.trim());
                        rows.add(row);
                    }
                }
                return ok(null);
            }
            default:
                return refuse("未知操作：" + op);
        }
    }

    /** The request with each "field=key" argument of the route read as field = request's key. */
    private static JSONObject mapped(String[] route, JSONObject request) {
        JSONObject query = new JSONObject(new LinkedHashMap<>(request));
        for (int i = 2; i < route.length; i++) {
            String[] pair = route[i].split("=", 2);
            query.remove(pair[1]);
            query.put(pair[0], request.get(pair[1]));
        }
        return query;
    }

    /** Rows whose fields equal the request's non-empty values for fields that rows carry; searchValue matches any field. */
    private List<JSONObject> filter(JSONArray rows, JSONObject request) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, Object> e : request.entrySet()) {
                Object want = e.getValue();
                if (want == null || want instanceof Map || String.valueOf(want).isEmpty()) {
                    continue;
                }
                if (e.getKey().equals("searchValue")) {
                    match &= row.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(String.valueOf(want)));
                } else if (row.containsKey(e.getKey())) {
                    match &= String.valueOf(want).equals(String.valueOf(row.get(e.getKey())));
                }
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The elements of the request's list at path ("a.b": the b lists in a's elements), each with its parents' keys. */
    private static List<JSONObject> elements(JSONObject parent, String path) {
        List<JSONObject> found = new ArrayList<>();
        String[] parts = path.split("\\.", 2);
        JSONArray list = parent.getJSONArray(parts[0]);
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject element = new JSONObject(new LinkedHashMap<>(parent));
            element.putAll(list.getJSONObject(i));
            if (parts.length > 1) {
                found.addAll(elements(element, parts[1]));
            } else {
                found.add(element);
            }
        }
        return found;
    }

    /** A field's number, 0 when empty. */
    private static java.math.BigDecimal number(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty() ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(String.valueOf(value).trim());
    }

    private JSONObject page(List<JSONObject> rows, JSONObject request) {
        JSONObject info = request.getJSONObject("pageInfo");
        int num = info == null ? 1 : info.getIntValue("pageNum");
        int size = info == null ? rows.size() : info.getIntValue("pageSize");
        int from = Math.min(rows.size(), (num - 1) * size);
        JSONObject data = new JSONObject();
        data.put("list", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        data.put("pageNum", num);
        return ok(data);
    }

    /** Rows whose field equals the value (none for a missing value). */
    private static List<JSONObject> matching(List<?> rows, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (Object row : rows) {
            if (value != null && value.equals(((JSONObject) row).getString(field))) {
                found.add((JSONObject) row);
            }
        }
        return found;
    }

    private JSONObject one(JSONArray rows, String field, JSONObject request) {
        JSONObject row = byField(rows, field, request.getString(field));
        return row == null ? refuse("记录不存在：" + request.getString(field)) : ok(row);
    }

    /** The entries of a row's list field (none when it has no such list). */
    private static List<JSONObject> entries(JSONObject row, String list) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray array = row.get(list) instanceof List ? row.getJSONArray(list) : new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            found.add(array.getJSONObject(i));
        }
        return found;
    }

    /** A row's field, or "list.field": that field of the list's first entry. */
    private static Object field(JSONObject row, String path) {
        String[] parts = path.split("\\.", 2);
        if (parts.length == 1) {
            return row.get(path);
        }
        List<JSONObject> list = entries(row, parts[0]);
        return list.isEmpty() ? null : list.get(0).get(parts[1]);
    }

    private static JSONObject byField(JSONArray rows, String field, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value != null && value.equals(rows.getJSONObject(i).getString(field))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** Keeps each file part and answers the path of the last one kept. */
    private JSONObject upload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String kept = null;
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int nameAt = part.indexOf("filename=\"");
            int headEnd = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || headEnd < 0) {
                continue;
            }
            String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            Path file = uploads.resolve(nextId++ + "_" + Paths.get(name).getFileName());
            Files.write(file, part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            kept = "/upload/" + file.getFileName();
        }
        if (kept == null) {
            return refuse("没有文件");
        }
        JSONObject data = new JSONObject();
        data.put("path", kept);
        return ok(data);
    }

    private static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("status", 0);
        reply.put("msg", "操作成功");
        reply.put("data", withoutPasswords(data));
        return reply;
    }

    private static Object withoutPasswords(Object data) {
        if (data instanceof JSONObject && ((JSONObject) data).containsKey("password")) {
            JSONObject copy = new JSONObject(new LinkedHashMap<>((JSONObject) data));
            copy.remove("password");
            return copy;
        }
        return data;
    }

    private static JSONObject refuse(String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", 500);
        reply.put("status", 500);
        reply.put("msg", msg);
        return reply;
    }
}
