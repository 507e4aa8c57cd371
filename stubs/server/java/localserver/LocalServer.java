/*
 * Local replacement server (stub, not the real backend). It serves on 127.0.0.1 what the app asks of its own backend
 * (GalbevioService, and the template UserService, NewsService and CheckInService paths), of the SHB (XML) and XXG
 * (JSON) real-time bus hosts and of the web reverse geocoder, from localserver/data.json on the class path.
 * Port: system property icity.server.port (default 18080). Run alone through main, or in-process by start()/stop().
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {
    /** The running server is kept in the system properties, so test class loaders share one instance. */
    private static final String INSTANCE_KEY = "localserver.instance";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Loaded once, during class initialisation; if it fails, every later use of the class in that
     * class loader fails too.
     */
    private static final JsonObject DATA = load();
    /** Registered devices: identification -> form fields. Kept beside the instance, so every class loader reads the running server's. */
    @SuppressWarnings("unchecked")
    private static final Map<String, Map<String, String>> DEVICES = (Map<String, Map<String, String>>)
            System.getProperties().computeIfAbsent("localserver.devices", key -> new ConcurrentHashMap<String, Map<String, String>>());
    /** One small solid placeholder image, served for every /img/ path. */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAgCAIAAADbtmxLAAAAL0lEQVR42u3OMQ0AAAgDsAnHNv9cEI4mFdDs5JUICQkJCQkJCQkJCQkJCQkJCV0qyFameQWgtZkAAAAASUVORK5CYII=");

    private LocalServer() {
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Local server on http://127.0.0.1:" + start().getAddress().getPort());
    }

    /**
     * Synchronized locks only this class loader's copy of the class; sharing across loaders comes
     * from the system-property lookup below, not from the lock.
     */
    public static synchronized HttpServer start() throws IOException {
        // A copy of this class in another class loader finds the server already started and
        // returns it, so every caller gets one port, and requests are always handled by the copy
        // that started it.
        Object running = System.getProperties().get(INSTANCE_KEY);
        if (running instanceof HttpServer) {
            return (HttpServer) running;
        }
        // A non-numeric property makes parseInt throw here; port 0 would let the system pick a
        // free port, which main prints.
        int port = Integer.parseInt(System.getProperty("icity.server.port", "18080"));
        // Bound to the loopback address only; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root sends every path to handle, which picks the handler from the
        // path itself.
        server.createContext("/", LocalServer::handle);
        // Without an executor each exchange would run on the server's dispatcher thread; the
        // cached pool lets requests run in parallel.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Stored only after binding and starting succeed, so a failed start leaves no instance
        // behind.
        System.getProperties().put(INSTANCE_KEY, server);
        return server;
    }

    /** The form fields a device registered with, or null if it has not registered. */
    public static Map<String, String> device(String identification) {
        // Reads the map kept in the system properties, so it sees registrations made through any
        // class loader's server.
        return DEVICES.get(identification);
    }

    public static synchronized void stop() {
        // The key is removed first, so the next start creates a new server; stop(0) closes without
        // waiting for exchanges in progress.
        Object running = System.getProperties().remove(INSTANCE_KEY);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
    }

    private static JsonObject load() {
        // A relative name is resolved against this class's package, so the resource is
        // localserver/data.json on the class path.
        try (InputStream in = LocalServer.class.getResourceAsStream("data.json")) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            // Wrapped as unchecked so it can be thrown from the static initialiser.
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        // Defaults for a JSON reply: a case below may change the type, and a Reply or an exception
        // changes the code.
        int code = 200;
        String type = "application/json; charset=utf-8";
        Object body;
        try {
            // The raw path keeps %2F and %26 encoded, so the split on '/' here and on '&' in args
            // happens before values are decoded.
            String path = ex.getRequestURI().getRawPath();
            // The last segment carries the arguments and the rest selects the handler; e.g.
            // /Buses/Line/1&12&x gives prefix /Buses/Line and p = [1, 12, x], and /1/users gives
            // prefix /1.
            int slash = path.lastIndexOf('/');
            String prefix = path.substring(0, slash);
            String[] p = args(path.substring(slash + 1));
            // Query fields are read first and POST body fields put over them, so a body field wins
            // when a name occurs in both.
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            // Built from the port this exchange came in on, so the URLs that events makes absolute
            // always point back at this server.
            String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            switch (prefix) {
                case "/Buses/Stations": body = stations(p); break;
                case "/Bikes/Stations": body = places("bikes", p); break;
                case "/Parkings/Stations": body = places("parkings", p); break;
                case "/Bikes/Details": body = details("bikes", p); break;
                case "/Parkings/Details": body = details("parkings", p); break;
                case "/Poi/Info": body = poi(p); break;
                case "/Tokens/Registration": body = register(p, q); break;
                case "/Cities/Header": body = header(q); break;
                case "/Buses/Line": body = line(p); break;
                // Bus and tube timings share one handler; which lines answer depends only on each
                // line's type being mapped to ICT.
                case "/Buses/Time": case "/Tubes/Time": body = ict(p); break;
                case "/Events/Details": body = events(p, base); break;
                // The XML type is set only after shb returns, so an exception inside it still goes
                // out as a JSON 400.
                case "/shb/bus": body = shb(q); type = "text/xml; charset=utf-8"; break;
                case "/xxg/bus": body = xxg(q); break;
                case "/baidu": body = geocoder(q); break;
                // /1/users and /1/login arrive by prefix /1, the /1/classes/... calls by prefix
                // /1/classes; template then matches the full path.
                case "/1": case "/1/classes": body = template(path, q); break;
                case "/img": body = PNG; type = "image/png"; break;
                // Echoes the first argument as a heading, with '<' turned into &lt; so that it is
                // not read as a tag.
                case "/page": body = "<html><body><h3>" + p[0].replace("<", "&lt;") + "</h3></body></html>"; type = "text/html; charset=utf-8"; break;
                default: body = error("unknown path"); code = 404;
            }
            // Handlers return a Reply when the status is not 200; its JSON body is then written
            // like any other.
            if (body instanceof Reply) {
                code = ((Reply) body).code;
                body = ((Reply) body).body;
            }
        } catch (RuntimeException e) {
            // Any runtime failure while parsing or looking up (a bad number, a wrong argument
            // count, a missing stop or data member) becomes a 400 with the exception text as a
            // JSON error.
            code = 400;
            body = error("bad request: " + e);
        }
        // A byte array (the PNG) is sent as it is, JSON trees go through GSON, and anything else
        // (XML or HTML strings) through toString, all in UTF-8.
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : (body instanceof JsonElement ? GSON.toJson((JsonElement) body) : body.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // One exchange a connection: a kept-alive connection that the client reuses can stall.
        ex.getResponseHeaders().set("Connection", "close");
        // The exact byte count is sent as the length, so the body goes out with a fixed length.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Collects the whole request body in memory, stopping as soon as read returns no bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits one '&'-joined path segment, then URL-decodes each part. */
    private static String[] args(String segment) {
        // Limit -1 keeps trailing empty parts, so "a&" gives [a, ""] and the counts in expect stay
        // exact; splitting before decoding keeps an encoded %26 inside one value.
        String[] parts = segment.split("&", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    /**
     * Null or empty input gives an empty but mutable map, which handle needs when it adds POST
     * fields; a pair without '=' maps to "", and a repeated name keeps its last value.
     */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns '+' into a space, and a malformed % sequence throws
            // IllegalArgumentException, which handle answers with 400.
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            // Only the checked UnsupportedEncodingException lands here, and UTF-8 is always
            // supported.
            throw new IllegalArgumentException(e);
        }
    }

    private static void expect(String[] p, int n) {
        // Each own-backend path ends with an id argument that no handler reads, but it still
        // counts here.
        if (p.length != n) {
            throw new IllegalArgumentException(n + " '&'-joined values expected, got " + p.length);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // ---------------------------------------------------------------- data helpers

    private static JsonObject city(String id) {
        // Linear search by string id; an unknown id gives null, and since list treats a null owner
        // as empty, most handlers then answer with empty results instead of failing.
        for (JsonElement c : DATA.getAsJsonArray("cities")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o != null) {
            // An owner without the key gives a null array here, and iterating it throws, which
            // handle answers with 400.
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** True when (lat, lng) lies inside lat±latd, lon±lond; p holds lat, lon, latd, lond from index i. */
    private static boolean inWindow(double lat, double lng, String[] p, int i) {
        // Bounds are inclusive, and the half-widths are taken as absolute values; e.g. lat 30.0
        // with p[i] = 30.1 and p[i+2] = 0.1 is inside.
        return Math.abs(lat - Double.parseDouble(p[i])) <= Math.abs(Double.parseDouble(p[i + 2]))
                && Math.abs(lng - Double.parseDouble(p[i + 1])) <= Math.abs(Double.parseDouble(p[i + 3]));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Haversine distance on a sphere of radius 6371000 m; e.g. 0.001 degrees of latitude gives
        // about 111 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Locations go out as two-element arrays, latitude first.
     */
    private static JsonArray latLng(double lat, double lng) {
        JsonArray a = new JsonArray();
        a.add(new JsonPrimitive(lat));
        a.add(new JsonPrimitive(lng));
        return a;
    }

    /** A stop is [stop_id, lat, lng] inside its station's "stops"; returns {station, stop}. */
    private static Object[] find(JsonObject city, long stopId) {
        for (JsonObject s : list(city, "stations")) {
            for (JsonElement st : s.getAsJsonArray("stops")) {
                if (st.getAsJsonArray().get(0).getAsLong() == stopId) {
                    return new Object[]{s, st.getAsJsonArray()};
                }
            }
        }
        // Reached only when no station holds the id, so every stop id a line lists must exist
        // among the stations, or the request fails with 400.
        throw new IllegalStateException("no stop " + stopId);
    }

    private static JsonArray stop(JsonObject city, long stopId) {
        return (JsonArray) find(city, stopId)[1];
    }

    private static JsonObject stationOf(JsonObject city, long stopId) {
        // Returns the very station object held in DATA, so callers may compare it by identity.
        return (JsonObject) find(city, stopId)[0];
    }

    private static JsonArray stops(JsonObject line, int direction) {
        // Each line holds two stop-id arrays, index 0 and 1 for the two directions; any other
        // direction throws IndexOutOfBoundsException.
        return line.getAsJsonArray("stops").get(direction).getAsJsonArray();
    }

    private static String stopName(JsonObject city, JsonArray stops, int i) {
        return stationOf(city, stops.get(i).getAsLong()).get("name").getAsString();
    }

    private static String time(JsonObject line, int i) {
        // Four times per line: first and last departure of direction 0 at 0 and 1, of direction 1
        // at 2 and 3.
        return line.getAsJsonArray("times").get(i).getAsString();
    }

    /** Metres from the first stop of a direction to each stop. */
    private static double[] along(JsonObject city, JsonArray stops) {
        // d[0] stays 0 and each entry adds one straight leg, e.g. legs of 300 m and 500 m give [0,
        // 300, 800]; every leg looks both stops up again with find.
        double[] d = new double[stops.size()];
        for (int i = 1; i < d.length; i++) {
            JsonArray a = stop(city, stops.get(i - 1).getAsLong());
            JsonArray b = stop(city, stops.get(i).getAsLong());
            d[i] = d[i - 1] + metres(a.get(1).getAsDouble(), a.get(2).getAsDouble(), b.get(1).getAsDouble(), b.get(2).getAsDouble());
        }
        return d;
    }

    // ---------------------------------------------------------------- own backend

    /** /Buses/Stations/{c_id}&{lat}&{lon}&{latd}&{lond}&{id}: bus and metro stations in the window. */
    private static JsonObject stations(String[] p) {
        expect(p, 6);
        JsonObject city = city(p[0]);
        JsonArray out = new JsonArray();
        // The window centre is also the point each connecting line's distanceToCenter is measured
        // from.
        double lat = Double.parseDouble(p[1]);
        double lng = Double.parseDouble(p[2]);
        for (JsonObject s : list(city, "stations")) {
            // A station is tested by its first stop only, so one whose other stops lie in the
            // window but whose first does not is left out.
            JsonArray first = s.getAsJsonArray("stops").get(0).getAsJsonArray();
            // From index 1, p holds lat, lon, latd, lond, so latd and lond are half-widths here,
            // unlike in places, which halves full spans.
            if (inWindow(first.get(1).getAsDouble(), first.get(2).getAsDouble(), p, 1)) {
                out.add(station(city, s, lat, lng));
            }
        }
        return wrap("stations", out);
    }

    /** A bus or metro station with its stop locations and, per line and direction through it, a connecting line. */
    private static JsonObject station(JsonObject city, JsonObject s, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s.get("name").getAsString());
        o.addProperty("station_type", s.get("type").getAsString());
        JsonArray alt = new JsonArray();
        for (JsonElement st : s.getAsJsonArray("stops")) {
            JsonObject a = new JsonObject();
            a.addProperty("stop_id", st.getAsJsonArray().get(0).getAsLong());
            a.add("location", latLng(st.getAsJsonArray().get(1).getAsDouble(), st.getAsJsonArray().get(2).getAsDouble()));
            alt.add(a);
        }
        o.add("alt_locations", alt);
        JsonArray lines = new JsonArray();
        for (JsonObject line : list(city, "lines")) {
            // Every line is scanned in both directions, so a line passing the station in both
            // directions yields two entries, one per direction.
            for (int d = 0; d < 2; d++) {
                JsonArray stops = stops(line, d);
                for (int i = 0; i < stops.size(); i++) {
                    long stopId = stops.get(i).getAsLong();
                    // Identity comparison works because list hands out the same station objects
                    // from DATA, not copies.
                    if (stationOf(city, stopId) != s) {
                        continue;
                    }
                    JsonArray st = stop(city, stopId);
                    JsonObject c = new JsonObject();
                    c.addProperty("id", line.get("id").getAsLong());
                    c.addProperty("name", line.get("name").getAsString());
                    c.addProperty("bus_type", line.get("type").getAsString());
                    c.addProperty("direction", d);
                    c.addProperty("departure", stopName(city, stops, 0));
                    c.addProperty("terminal", stopName(city, stops, stops.size() - 1));
                    c.addProperty("start_time", time(line, 2 * d));
                    c.addProperty("end_time", time(line, 2 * d + 1));
                    // The client index counts from 1 while i counts from 0.
                    c.addProperty("station_index", i + 1);
                    c.addProperty("stop_id", stopId);
                    // Whole metres from the caller's point: the window centre in stations, the
                    // city centre in poi.
                    c.addProperty("distanceToCenter", Math.round(metres(lat, lng, st.get(1).getAsDouble(), st.get(2).getAsDouble())));
                    lines.add(c);
                }
            }
        }
        o.add("connecting_lines", lines);
        return o;
    }

    /**
     * /Bikes|Parkings/Stations/{c_id}&{lat}&{lon}&{lat span}&{lon span}&{id}: the stations inside the visible map (the
     * spans are its full height and width), without their real-time counts (those come from Details).
     */
    private static JsonObject places(String key, String[] p) {
        expect(p, 6);
        JsonArray out = new JsonArray();
        // The spans are halved first, so a lat span of 0.02 admits stations within 0.01 of the
        // centre; p[0] is kept only so that half has the layout inWindow expects from index 1.
        String[] half = {p[0], p[1], p[2], String.valueOf(Double.parseDouble(p[3]) / 2), String.valueOf(Double.parseDouble(p[4]) / 2)};
        for (JsonObject s : list(city(p[0]), key)) {
            JsonArray loc = s.getAsJsonArray("location");
            if (inWindow(loc.get(0).getAsDouble(), loc.get(1).getAsDouble(), half, 1)) {
                // The copy is trimmed, so removing rt_data leaves DATA whole for later Details
                // requests.
                JsonObject copy = s.deepCopy();
                copy.remove("rt_data");
                out.add(copy);
            }
        }
        return wrap("stations", out);
    }

    /** /Bikes|Parkings/Details/{c_id}&{id1,id2}&{id}: the requested stations by id, with real-time counts. */
    private static JsonObject details(String key, String[] p) {
        expect(p, 3);
        JsonObject out = new JsonObject();
        // Ids are matched as text against each station's id, and the result is keyed by that id,
        // real-time counts included.
        List<String> ids = java.util.Arrays.asList(p[1].split(","));
        for (JsonObject s : list(city(p[0]), key)) {
            if (ids.contains(s.get("id").getAsString())) {
                out.add(s.get("id").getAsString(), s);
            }
        }
        return out;
    }

    /**
     * Direction 0 alone describes the line: its first and last stops become departure and arrival,
     * and price holds the basic then the maximum price.
     */
    private static JsonObject lineInfo(JsonObject city, JsonObject line) {
        JsonArray stops = stops(line, 0);
        JsonObject info = new JsonObject();
        info.addProperty("departure_station", stopName(city, stops, 0));
        info.addProperty("arrival_station", stopName(city, stops, stops.size() - 1));
        info.addProperty("departure_start_time", time(line, 0));
        info.addProperty("departure_end_time", time(line, 1));
        info.addProperty("arrival_start_time", time(line, 2));
        info.addProperty("arrival_end_time", time(line, 3));
        info.addProperty("basic_price", line.getAsJsonArray("price").get(0).getAsString());
        info.addProperty("max_price", line.getAsJsonArray("price").get(1).getAsString());
        info.addProperty("type", line.get("type").getAsString());
        info.addProperty("id", line.get("id").getAsString());
        return info;
    }

    /** /Poi/Info/{c_id}&{poi_name}&{id}: lines and stations whose name holds the keyword. */
    private static JsonObject poi(String[] p) {
        expect(p, 3);
        JsonObject city = city(p[0]);
        // The trimmed keyword is checked for emptiness below, since every name contains the empty
        // string and would match.
        String kw = p[1].trim();
        JsonArray lines = new JsonArray();
        JsonArray stations = new JsonArray();
        if (!kw.isEmpty()) {
            for (JsonObject line : list(city, "lines")) {
                // Plain case-sensitive substring match.
                if (line.get("name").getAsString().contains(kw)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", line.get("id").getAsLong());
                    o.addProperty("name", line.get("name").getAsString());
                    o.addProperty("type", line.get("type").getAsString());
                    o.add("info", lineInfo(city, line));
                    lines.add(o);
                }
            }
            // The request carries no position, so station distances are measured from the city
            // centre; an unknown city falls back to 0,0 but then has no stations anyway.
            double[] centre = {city == null ? 0 : city.getAsJsonArray("center").get(0).getAsDouble(),
                    city == null ? 0 : city.getAsJsonArray("center").get(1).getAsDouble()};
            for (JsonObject s : list(city, "stations")) {
                if (s.get("name").getAsString().contains(kw)) {
                    stations.add(station(city, s, centre[0], centre[1]));
                }
            }
        }
        JsonObject o = wrap("lines", lines);
        o.add("stations", stations);
        return o;
    }

    /** POST /Tokens/Registration/{id} (form device_name, version): stored, then acknowledged. */
    private static Object register(String[] p, Map<String, String> form) {
        // args never returns an empty array, so p[0] always exists; it is the decoded last path
        // segment.
        if (p[0].isEmpty()) {
            return new Reply(400, error("identification missing"));
        }
        // A second registration under the same id replaces the first; the stored map holds the
        // query fields as well as the form.
        DEVICES.put(p[0], form);
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("identification", p[0]);
        o.addProperty("device_name", form.get("device_name"));
        o.addProperty("version", form.get("version"));
        // Counts every distinct id registered through any class loader, since the map lives in the
        // system properties.
        o.addProperty("devices", DEVICES.size());
        return o;
    }

    /** POST /Cities/Header/{id} (form c_id): which real-time source serves each bus type of the city. */
    private static JsonObject header(Map<String, String> form) {
        // String.valueOf turns a missing c_id into the text "null", which matches no city, so
        // active_api is then empty.
        JsonObject city = city(String.valueOf(form.get("c_id")));
        JsonObject o = new JsonObject();
        o.add("url", new JsonObject());
        // The city's active_api maps a bus type to the name of its real-time source, which
        // servedBy checks.
        o.add("active_api", city == null ? new JsonObject() : city.getAsJsonObject("active_api"));
        // A new SimpleDateFormat on each call, since that class is not thread-safe and requests
        // run in parallel.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        o.addProperty("update-time", f.format(new Date()));
        // Expires one day after now: 86400000 ms is 24 hours.
        o.addProperty("expiration", f.format(new Date(System.currentTimeMillis() + 86400000L)));
        return o;
    }

    private static boolean servedBy(JsonObject city, JsonObject line, String api) {
        // A type missing from active_api is served by no source; a city without active_api makes
        // this throw.
        JsonElement mapped = city.getAsJsonObject("active_api").get(line.get("type").getAsString());
        return mapped != null && api.equals(mapped.getAsString());
    }

    /** /Buses/Line/{c_id}&{b_id}&{id}: one line with stations, route points and real-time flag per direction. */
    private static JsonObject line(String[] p) {
        expect(p, 3);
        JsonObject city = city(p[0]);
        // A non-numeric line id throws here and is answered with 400.
        long id = Long.parseLong(p[1]);
        for (JsonObject line : list(city, "lines")) {
            if (line.get("id").getAsLong() != id) {
                continue;
            }
            JsonObject stationList = new JsonObject();
            JsonObject routeList = new JsonObject();
            JsonObject realTime = new JsonObject();
            for (int d = 0; d < 2; d++) {
                JsonArray stops = stops(line, d);
                // These distances become each stop's distanceToSp, in metres from the first stop
                // of the direction.
                double[] along = along(city, stops);
                JsonArray stations = new JsonArray();
                JsonArray route = new JsonArray();
                for (int i = 0; i < stops.size(); i++) {
                    JsonArray st = stop(city, stops.get(i).getAsLong());
                    double lat = st.get(1).getAsDouble();
                    double lng = st.get(2).getAsDouble();
                    JsonObject s = new JsonObject();
                    // The stop id is sent twice, as text under stopid and as a number under
                    // stop_id.
                    s.addProperty("stopid", st.get(0).getAsString());
                    s.addProperty("stop_id", st.get(0).getAsLong());
                    s.addProperty("stop_name", stopName(city, stops, i));
                    s.addProperty("latitude", lat);
                    s.addProperty("longitude", lng);
                    // No coordinate conversion happens: the GPS fields repeat the same values.
                    s.addProperty("gps_latitude", lat);
                    s.addProperty("gps_longitude", lng);
                    s.addProperty("distanceToSp", Math.round(along[i]));
                    s.addProperty("idx", i + 1);
                    stations.add(s);
                    // A rounded midpoint goes between consecutive stops: the sum times 5e5 is the
                    // mean times 1e6, e.g. 30.0 and 30.002 give 30.001, so n stops give 2n - 1
                    // points.
                    if (i > 0) {
                        JsonArray prev = stop(city, stops.get(i - 1).getAsLong());
                        route.add(point(Math.round((prev.get(1).getAsDouble() + lat) * 5e5) / 1e6, Math.round((prev.get(2).getAsDouble() + lng) * 5e5) / 1e6));
                    }
                    route.add(point(lat, lng));
                }
                stationList.add(String.valueOf(d), stations);
                routeList.add(String.valueOf(d), route);
                // Depends only on the line's type, so both directions always get the same flag.
                boolean rt = servedBy(city, line, "SHB") || servedBy(city, line, "XXG") || servedBy(city, line, "ICT");
                realTime.addProperty(String.valueOf(d), rt ? "1" : "0");
            }
            JsonObject o = new JsonObject();
            o.add("info", lineInfo(city, line));
            o.add("station_list", stationList);
            o.add("route_list", routeList);
            o.add("real_time", realTime);
            o.addProperty("name", line.get("name").getAsString());
            o.addProperty("type", line.get("type").getAsString());
            o.addProperty("id", id);
            return o;
        }
        // An unknown line is answered with an error object and status 200, not 404.
        return error("line " + id + " not found in city " + p[0]);
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }

    /**
     * The buses of one line and direction that have not yet passed stop index i (from 0). A car in the
     * data is [plate, direction, position], the position counting stops from 0 (1.5 = half way from stop 1 to 2).
     */
    private static List<JsonObject> cars(JsonObject city, JsonObject line, int direction, int i) {
        List<JsonObject> cars = new ArrayList<>();
        JsonArray stops = stops(line, direction);
        // An index outside the direction gives no cars, which covers an SHB stationIndex of 0 or
        // less.
        if (i < 0 || i >= stops.size()) {
            return cars;
        }
        double[] along = along(city, stops);
        double speed = line.get("speed").getAsDouble();
        for (JsonElement e : line.getAsJsonArray("cars")) {
            JsonArray car = e.getAsJsonArray();
            double at = car.get(2).getAsDouble();
            // Skips cars going the other way and cars already past the stop; a car exactly at the
            // stop is kept, at distance 0.
            if (car.get(1).getAsInt() != direction || at > i) {
                continue;
            }
            // k is the stop last passed and f the fraction of the way to next, which is clamped to
            // the last stop, so a car at the terminal interpolates against itself.
            int k = (int) Math.floor(at);
            int next = Math.min(k + 1, stops.size() - 1);
            double f = at - k;
            JsonArray a = stop(city, stops.get(k).getAsLong());
            JsonArray b = stop(city, stops.get(next).getAsLong());
            // Stop i's distance along the route minus the car's: with along = [0, 300, 800],
            // position 1.5 and i = 2 this gives 800 - (300 + 0.5 × 500) = 250.
            double metres = along[i] - (along[k] + f * (along[next] - along[k]));
            String plate = car.get(0).getAsString();
            JsonObject o = new JsonObject();
            // The plate fills terminal, vehicle and plate alike.
            o.addProperty("terminal", plate);
            o.addProperty("vehicle", plate);
            // Whole stops from the last one passed: position 1.5 and stop 2 give 1.
            o.addProperty("stopdis", String.valueOf(i - k));
            o.addProperty("distance", String.valueOf(Math.round(metres)));
            // Remaining distance over the line's speed, rounded: 250 at speed 5 gives 50.
            o.addProperty("time", String.valueOf(Math.round(metres / speed)));
            o.addProperty("plate", plate);
            // The position is interpolated linearly between stops k and next and rounded to six
            // decimals.
            o.addProperty("latitude", Math.round((a.get(1).getAsDouble() * (1 - f) + b.get(1).getAsDouble() * f) * 1e6) / 1e6);
            o.addProperty("longitude", Math.round((a.get(2).getAsDouble() * (1 - f) + b.get(2).getAsDouble() * f) * 1e6) / 1e6);
            o.addProperty("velocity", speed);
            cars.add(o);
        }
        return cars;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    /** /Buses/Time/{c_id}&{bus_name}&{station_name}&{direction}&{id}, the ICT source: {info:[cars]}. */
    private static JsonObject ict(String[] p) {
        expect(p, 5);
        JsonObject city = city(p[0]);
        int direction = Integer.parseInt(p[3]);
        List<JsonObject> cars = new ArrayList<>();
        for (JsonObject line : list(city, "lines")) {
            // Lines match by exact name and must be ICT-served; only directions 0 and 1 go on,
            // since stops would throw for any other.
            if (line.get("name").getAsString().equals(p[1]) && servedBy(city, line, "ICT") && (direction == 0 || direction == 1)) {
                JsonArray stops = stops(line, direction);
                for (int i = 0; i < stops.size(); i++) {
                    // Stops are matched by station name; each match replaces cars, so if a name
                    // occurs twice, or several lines share the name, the last match wins.
                    if (stopName(city, stops, i).equals(p[2])) {
                        cars = cars(city, line, direction, i);
                    }
                }
            }
        }
        return wrap("info", array(cars));
    }

    /** Finds a line in any city by its id or its name; returns {city, line} or null. */
    private static JsonObject[] findLine(String idOrName) {
        for (JsonObject city : list(DATA, "cities")) {
            for (JsonObject line : list(city, "lines")) {
                // Compared as text; the first city and line in data order matching either id or
                // name are returned.
                if (line.get("id").getAsString().equals(idOrName) || line.get("name").getAsString().equals(idOrName)) {
                    return new JsonObject[]{city, line};
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- outside hosts

    /** SHB: /shb/bus/realtime?direction=(true = direction 1)&lineid=(id or name)&stationIndex=(from 1)&my=..&t=.. in XML. */
    private static String shb(Map<String, String> q) {
        // A missing lineid becomes the text "null" and so finds nothing unless some line has that
        // id or name.
        JsonObject[] found = findLine(String.valueOf(q.get("lineid")));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>");
        // A line that is not found or not served by SHB still yields an empty result element.
        if (found != null && servedBy(found[0], found[1], "SHB")) {
            // parseBoolean is true only for "true" in any letter case, so a missing or other value
            // means direction 0.
            int direction = Boolean.parseBoolean(q.get("direction")) ? 1 : 0;
            // stationIndex counts from 1 and cars from 0, hence the -1; a missing stationIndex
            // throws in parseInt.
            for (JsonObject car : cars(found[0], found[1], direction, Integer.parseInt(q.get("stationIndex")) - 1)) {
                xml.append("<car>");
                for (String key : new String[]{"terminal", "vehicle", "stopdis", "distance", "time"}) {
                    // '&' is escaped before '<', so the &lt; inserted next is not escaped again.
                    String v = car.get(key).getAsString().replace("&", "&amp;").replace("<", "&lt;");
                    xml.append('<').append(key).append('>').append(v).append("</").append(key).append('>');
                }
                xml.append("</car>");
            }
        }
        return xml.append("</result>\n").toString();
    }

    /** XXG: /xxg/bus/arrive?direction=0|1&lineid=(id or name)&lineName=..&stopid=(stop id): {cars:[...]}. */
    private static JsonObject xxg(Map<String, String> q) {
        // Tries lineid first and falls back to lineName when that matches nothing.
        JsonObject[] found = findLine(String.valueOf(q.get("lineid")));
        if (found == null) {
            found = findLine(String.valueOf(q.get("lineName")));
        }
        List<JsonObject> cars = new ArrayList<>();
        // direction is required: a missing or non-numeric value throws and is answered with 400.
        int direction = Integer.parseInt(q.get("direction"));
        if (found != null && servedBy(found[0], found[1], "XXG") && (direction == 0 || direction == 1)) {
            JsonArray stops = stops(found[1], direction);
            for (int i = 0; i < stops.size(); i++) {
                // stopid is compared as text with this direction's stop ids; the last match wins.
                if (stops.get(i).getAsString().equals(q.get("stopid"))) {
                    cars = cars(found[0], found[1], direction, i);
                }
            }
        }
        return wrap("cars", array(cars));
    }

    /** Reverse geocoder: /baidu/geocoder?location=lat,lng&output=json answers with the nearest known place. */
    private static JsonObject geocoder(Map<String, String> q) {
        // A missing location becomes "null", which splits into one part and takes the status 2
        // path.
        String[] ll = String.valueOf(q.get("location")).split(",");
        JsonObject o = new JsonObject();
        if (ll.length != 2) {
            o.addProperty("status", 2);
            o.addProperty("message", "location must be lat,lng");
            return o;
        }
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        // Searches every city and keeps the single nearest place overall; with strict less-than, a
        // tie keeps the first found.
        double best = Double.MAX_VALUE;
        JsonObject result = new JsonObject();
        for (JsonObject city : list(DATA, "cities")) {
            List<Object[]> places = new ArrayList<>();
            for (JsonObject s : list(city, "stations")) {
                // A station counts at the position of its first stop.
                JsonArray st = s.getAsJsonArray("stops").get(0).getAsJsonArray();
                places.add(new Object[]{s.get("name").getAsString(), st.get(1).getAsDouble(), st.get(2).getAsDouble()});
            }
            for (String key : new String[]{"bikes", "parkings"}) {
                for (JsonObject s : list(city, key)) {
                    places.add(new Object[]{s.get("name").getAsString(), s.getAsJsonArray("location").get(0).getAsDouble(),
                            s.getAsJsonArray("location").get(1).getAsDouble()});
                }
            }
            for (Object[] place : places) {
                double m = metres(lat, lng, (Double) place[1], (Double) place[2]);
                if (m < best) {
                    best = m;
                    // The city name and the place name are joined directly, with no separator.
                    result.addProperty("formatted_address", city.get("name").getAsString() + place[0]);
                    result.addProperty("city", city.get("name").getAsString());
                    // getAsInt needs a numeric city id here, while other handlers compare ids as
                    // text.
                    result.addProperty("cityCode", city.get("id").getAsInt());
                    result.addProperty("distance", Math.round(m));
                }
            }
        }
        // Status 0 even if no place exists at all; result is then an empty object.
        o.addProperty("status", 0);
        o.add("result", result);
        return o;
    }

    // ---------------------------------------------------------------- events and template calls

    /** /Events/Details/{c_id}&{kind}&{lat}&{lon}&{latd}&{lond}&{id}: events of that kind in the window (or city-wide). */
    private static JsonObject events(String[] p, String base) {
        expect(p, 7);
        // An unknown kind throws and is answered with 400.
        if (!java.util.Arrays.asList("event", "launch", "cell", "annotation", "bell").contains(p[1])) {
            throw new IllegalArgumentException("unknown event kind " + p[1]);
        }
        JsonArray out = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject e : list(city(p[0]), "events")) {
            JsonArray at = e.getAsJsonArray("at");
            // An event without at is city-wide and passes any window; otherwise its position must
            // lie in the window p gives from index 2.
            if (!e.get("kind").getAsString().equals(p[1])
                    || at != null && !inWindow(at.get(0).getAsDouble(), at.get(1).getAsDouble(), p, 2)) {
                continue;
            }
            // absolute returns a new tree, so the removals below leave DATA unchanged.
            JsonObject o = (JsonObject) absolute(e, base);
            o.remove("kind");
            o.remove("at");
            o.remove("days");
            // Only annotations keep their position, under location.
            if ("annotation".equals(p[1])) {
                o.add("location", at);
            }
            // days holds two offsets from today: the start at 00:00:00 on the first, the end at
            // 23:59:59 on the second; e.g. [0, 2] runs from today to the end of the day after
            // tomorrow.
            o.addProperty("start_time", f.format(day(e.getAsJsonArray("days").get(0).getAsInt(), 0, 0, 0)));
            o.addProperty("end_time", f.format(day(e.getAsJsonArray("days").get(1).getAsInt(), 23, 59, 59)));
            out.add(o);
        }
        return wrap("result", out);
    }

    private static Date day(int offset, int hour, int minute, int second) {
        // Starts from now in the default time zone, moves by whole days, then sets the clock;
        // milliseconds stay as now's, and the second-precision format drops them.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c.getTime();
    }

    /** A copy in which every string starting with "/" (an image or page on this server) becomes an absolute URL. */
    private static JsonElement absolute(JsonElement e, String base) {
        // Objects and arrays are rebuilt member by member, so the result shares no container with
        // the input.
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                o.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(absolute(item, base));
            }
            return a;
        }
        // Only strings starting with '/' change, to base followed by the path; numbers, booleans,
        // nulls and other strings are returned as they are.
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** /1/users, /1/login?email&password, /1/classes/News and /1/classes/Locations, each list as {results:[...]}. */
    private static Object template(String path, Map<String, String> q) {
        // Matched on the full path, since handle sends both /1/... and /1/classes/... here.
        switch (path) {
            case "/1/users": {
                JsonArray users = new JsonArray();
                for (JsonObject u : list(DATA, "users")) {
                    JsonObject copy = u.deepCopy();
                    // The password is removed from a copy, so DATA keeps it for /1/login.
                    copy.remove("password");
                    users.add(copy);
                }
                return wrap("results", users);
            }
            case "/1/login":
                for (JsonObject u : list(DATA, "users")) {
                    // Credentials may come from the query or a POST form, as handle merges both; a
                    // missing one is null and matches no stored string.
                    if (u.get("email").getAsString().equals(q.get("email")) && u.get("password").getAsString().equals(q.get("password"))) {
                        JsonObject copy = u.deepCopy();
                        copy.remove("password");
                        // A new random token on each login; no other path here stores or checks
                        // it.
                        copy.addProperty("sessionToken", UUID.randomUUID().toString());
                        return copy;
                    }
                }
                // 401 when no user matches both email and password.
                return new Reply(401, error("invalid email or password"));
            case "/1/classes/News":
                // News and check-ins are sent as stored, without filtering or paging.
                return wrap("results", DATA.get("news"));
            case "/1/classes/Locations":
                return wrap("results", DATA.get("checkins"));
            default:
                return new Reply(404, error("unknown path"));
        }
    }
}
