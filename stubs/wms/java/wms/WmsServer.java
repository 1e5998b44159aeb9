// A stand-in for the app's WMS server, written from the client's calls (comm/UtilNet.java); not the real server.
package wms;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

// HTTP on 127.0.0.1 (JDK httpserver) over an in-memory H2 database: POST /api/WMS/<endpoint> with a JSON body,
// GET /res/app/HKWOS.apk. Tables: stubs/wms/schema.sql; labels: stubs/wms/labels/*.sql; demo data: demo.sql
// (folder from property wms.dir, default stubs/wms). One database transaction per request.
//
// Label files. Text up to the first label line is a comment. Each label is
//     -- label: NAME            statements run once, bound to the request's flat "list"
//     -- label: NAME KEY        statements run once per row of the request's KEY (list0..list2, table0..table2)
// followed by SQL statements separated by ';'. A label may have several sections; they run in file order.
// For SubmitTableByLabel the section without KEY runs once per row of "list". In the SQL:
//     ?      the next value of the list (or row), in order;  ?N  value N (1-based)
//     :Name  a top-level request field (CompanyID, UserID, PersonnelID, SessionKey, ...); :L1, :L2.. the list's values
//     /*$N*/ value N spliced in as SQL text: only for the filter fragments the client builds (given SQL)
// Everything else is bound as a parameter (a missing value as NULL), never spliced. A later file defining a label
// replaces it. Named-field endpoints run the label of their own name; CheckCallProjectTask gets the list
// [PersonnelID, StockID, TaskType, ProjectBillNo, SourceBillNo, SourceBillTypeID, calltype, sourcebillparamtype],
// CheckFinishProjectTask the same without calltype. GetMatSizeBarcodeCache runs the label of that name.
//
// Results: a SELECT whose columns are all among IsOK, Msg, IsAsk, MsgList* (a status result) sets the reply's Msg
// and IsAsk and appends its MsgList* values to MsgList; a row with IsOK false/0 refuses: the request rolls back and
// answers IsOK false with that Msg. Other SELECTs become the reply's tables (list, or list0, list1, ...) as
// [[column names], [values as strings]...], NULL as "", decimals without trailing zeros. No session-key check.
public class WmsServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final AtomicInteger DBS = new AtomicInteger();
    static final Pattern LABEL = Pattern.compile("^--\\s*label:\\s*(\\S+)(?:\\s+(\\S+))?\\s*$");

    record Section(String key, List<String> sql) {}

    /** What the statements of one request produced. */
    static class Result {
        List<JsonArray> tables = new ArrayList<>();
        String msg = "";
        boolean isAsk;
        JsonArray msgList = new JsonArray();
    }

    @SuppressWarnings("serial")
    static class Refusal extends Exception {
        final JsonArray msgList;
        Refusal(String msg, JsonArray msgList) { super(msg); this.msgList = msgList; }
    }

    final String url;
    final Connection db;
    final HttpServer http;
    final ExecutorService pool = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "wms"); t.setDaemon(true); return t; });
    final Map<String, List<Section>> labels = new HashMap<>();
    final Path apk;
    public volatile boolean log = Boolean.getBoolean("wms.log");

    WmsServer(int port) throws Exception {
        url = "jdbc:h2:mem:wms" + DBS.incrementAndGet() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        db = DriverManager.getConnection(url);
        apk = Files.createTempFile("HKWOS", ".apk");
        Files.writeString(apk, "Stand-in HKWOS.apk served by the WMS stand-in; not an Android package.\n");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts on port (0: a free one) with schema.sql and labels/*.sql loaded, then each script: a file ending in .sql, else SQL text. */
    public static WmsServer start(int port, String... sqlScripts) throws Exception {
        WmsServer s = new WmsServer(port);
        Path dir = dir();
        s.runScript(dir.resolve("schema.sql").toString());
        try (Stream<Path> files = Files.list(dir.resolve("labels"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".sql")).sorted().toList()) s.loadLabels(f);
        }
        for (String script : sqlScripts) s.runScript(script);
        s.http.start();
        return s;
    }

    public static Path dir() { return Paths.get(System.getProperty("wms.dir", "stubs/wms")); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** The file served as /res/app/HKWOS.apk (a small placeholder; tests may overwrite it). */
    public Path apkFile() { return apk; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try { db.close(); Files.deleteIfExists(apk); } catch (Exception e) { /* closing anyway */ }
    }

    /** A connection to the server's database (auto-commit), for tests to look at or change what it holds. */
    public Connection db() { return db; }

    /** Rows of a query, values as strings in the reply format (NULL as ""). */
    public List<String[]> query(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            List<String[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) row[i] = str(rs, i + 1);
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Runs a file (name ending in .sql) or SQL text, statements separated by ';'. */
    public void runScript(String fileOrSql) throws IOException, SQLException {
        String text = fileOrSql.endsWith(".sql") ? Files.readString(Paths.get(fileOrSql)) : fileOrSql;
        for (String sql : split(text)) {
            try (var st = db.createStatement()) { st.execute(sql); }
        }
    }

    /** Loads a label file; its labels replace earlier ones of the same name. */
    public void loadLabels(Path file) throws IOException {
        Set<String> seen = new HashSet<>();
        String name = null, key = null;
        StringBuilder sb = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            Matcher m = LABEL.matcher(line.trim());
            if (m.matches()) {
                if (name != null) labels.get(name).add(new Section(key, split(sb.toString())));
                name = m.group(1);
                key = m.group(2);
                sb = new StringBuilder();
                if (seen.add(name)) labels.put(name, new ArrayList<>());
            } else if (sb != null) {
                sb.append(line).append('\n');
            }
        }
        if (name != null) labels.get(name).add(new Section(key, split(sb.toString())));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("wms.port", 0);
        List<String> scripts = new ArrayList<>(List.of(dir().resolve("demo.sql").toString()));
        for (int i = 1; i < args.length; i++) scripts.add(args[i]);
        WmsServer s = start(port, scripts.toArray(new String[0]));
        s.log = true;
        System.out.println("WMS stand-in listening on " + s.baseUrl() + " port " + s.port());
    }

    // ---- HTTP

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (ex) {
            if (path.equals("/res/app/HKWOS.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
                return;
            }
            if (!path.startsWith("/api/WMS/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring("/api/WMS/".length());
            JsonObject req = new JsonObject(), reply;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!body.isBlank()) req = JsonParser.parseString(body).getAsJsonObject();
                reply = api(name, req);
            } catch (Exception e) {
                reply = new JsonObject();
                reply.addProperty("IsOK", false);
                if (!(e instanceof Refusal)) System.err.println("wms " + name + " " + str(req.get("label")) + ": " + e);
                String msg = e instanceof SQLException || e instanceof Refusal ? e.getMessage() : e.toString();
                reply.addProperty("Msg", msg.split("; SQL statement:")[0]);
                reply.addProperty("IsAsk", false);
                reply.add("MsgList", e instanceof Refusal r ? r.msgList : new JsonArray());
            }
            if (log) System.err.println("wms " + name + " " + str(req.get("label")) + " " + str(req.get("list"))
                    + " -> " + reply.get("IsOK") + " " + str(reply.get("Msg")));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    JsonObject api(String name, JsonObject q) throws Exception {
        JsonObject out = new JsonObject();
        String label = str(q.get("label"));
        Result r;
        switch (name) {
            case "UserLogin":
                return login(q);
            case "GetTableByLabel":
                r = run(label, q, false);
                JsonObject in = status(new JsonObject(), r);
                in.addProperty("IsOK", true); // the client keeps this inner reply in its result buffer and checks IsOK on reuse
                in.add("list", r.tables.isEmpty() ? new JsonArray() : r.tables.get(0));
                in.addProperty("IsCut", false);
                return compressed(in);
            case "GetDataSetByLabel", "GetWhenNotLoginedIn":
                r = run(label, q, false);
                return compressed(tables(status(new JsonObject(), r), r));
            case "GetDataSetByDataSet":
                r = run(label, q, false);
                out.addProperty("IsOK", true);
                return tables(status(out, r), r);
            case "ExcuteByLabel", "SubmitTablesByLabel", "SubmitTableByLabel":
                r = run(label, q, name.equals("SubmitTableByLabel"));
                out.addProperty("IsOK", true);
                return status(out, r);
            case "GetMatSizeBarcodeCache":
                r = run(name, q, false);
                JsonArray list = r.tables.isEmpty() ? new JsonArray() : r.tables.get(0);
                out.addProperty("IsOK", true);
                out.addProperty("Msg", r.msg);
                out.addProperty("totalCount", Math.max(0, list.size() - 1));
                out.add("list", list);
                return out;
            case "CheckCallProjectTask", "CheckFinishProjectTask":
                JsonArray fields = new JsonArray();
                for (String f : new String[] {"PersonnelID", "StockID", "TaskType", "ProjectBillNo", "SourceBillNo",
                        "SourceBillTypeID", "calltype", "sourcebillparamtype"}) {
                    if (name.equals("CheckCallProjectTask") || !f.equals("calltype")) fields.add(q.get(f));
                }
                q.add("list", fields);
                r = run(name, q, false);
                out.addProperty("IsOK", true);
                return status(out, r);
            case "SetFinishedTask", "TaskListStartTask", "TaskListFinishTask":
                r = run(name, q, false);
                out.addProperty("IsOK", true);
                return status(out, r);
            default:
                throw new Refusal("Unknown endpoint " + name, new JsonArray());
        }
    }

    static JsonObject status(JsonObject o, Result r) {
        o.addProperty("Msg", r.msg);
        o.addProperty("IsAsk", r.isAsk);
        o.add("MsgList", r.msgList);
        return o;
    }

    static JsonObject tables(JsonObject o, Result r) {
        for (int i = 0; i < r.tables.size(); i++) o.add("list" + i, r.tables.get(i));
        return o;
    }

    static JsonObject compressed(JsonObject inner) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(GSON.toJson(inner).getBytes(StandardCharsets.UTF_8)); }
        JsonObject o = new JsonObject();
        o.addProperty("IsOK", true);
        o.addProperty("Msg", "");
        o.addProperty("CompressData", Base64.getEncoder().encodeToString(b.toByteArray()));
        return o;
    }

    JsonObject login(JsonObject q) throws SQLException {
        JsonObject out = new JsonObject();
        String company = str(q.get("CompanyID"));
        List<String[]> user = query("SELECT UserID, UserName FROM Users WHERE LOWER(UserCode) = LOWER(?) AND UserPassword = ?",
                str(q.get("UserCode")), str(q.get("UserPassword")));
        List<String[]> uc = user.isEmpty() ? List.of() : query(
                "SELECT PersonnelID FROM UserCompany WHERE UserID = ? AND CompanyID = ?", user.get(0)[0], company);
        if (company.isEmpty()) {
            try (PreparedStatement ps = db.prepareStatement(
                    "SELECT VersionNo, VersionInfo, ModifyDTM FROM VersionInfo ORDER BY ModifyDTM DESC");
                 ResultSet rs = ps.executeQuery()) {
                out.add("ListVersionInfo", table(rs));
            }
        }
        if (user.isEmpty() || (!company.isEmpty() && uc.isEmpty())) {
            out.addProperty("IsOK", false);
            out.addProperty("Msg", user.isEmpty() ? "Wrong user code or password" : "No access to company " + company);
            return out;
        }
        out.addProperty("IsOK", true);
        out.addProperty("Msg", "");
        if (company.isEmpty()) {
            JsonObject u = new JsonObject();
            u.addProperty("UserID", user.get(0)[0]);
            u.addProperty("UserName", user.get(0)[1]);
            out.add("User", u);
            JsonArray companies = new JsonArray();
            for (String[] c : query("SELECT c.CompanyID, c.CompanyName FROM UserCompany u JOIN Company c"
                    + " ON c.CompanyID = u.CompanyID WHERE u.UserID = ? ORDER BY c.CompanyID", user.get(0)[0])) {
                JsonObject o = new JsonObject();
                o.addProperty("CompanyID", c[0]);
                o.addProperty("CompanyName", c[1]);
                companies.add(o);
            }
            out.add("ListCompany", companies);
        } else {
            String key = UUID.randomUUID().toString().replace("-", "");
            try (PreparedStatement ps = db.prepareStatement("INSERT INTO Sessions (SessionKey, UserID, CompanyID,"
                    + " PersonnelID, IMEI, ClientVersion) VALUES (?, ?, ?, ?, ?, ?)")) {
                Object[] v = {key, user.get(0)[0], company, uc.get(0)[0], str(q.get("IMEI")), str(q.get("ClientVersion"))};
                for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
                ps.executeUpdate();
            }
            out.addProperty("SessionKey", key);
            out.addProperty("PersonnelID", uc.get(0)[0]);
        }
        return out;
    }

    // ---- labels

    /** Runs a label's sections in one transaction; rowsOfList: the keyless section runs per row of "list". */
    Result run(String label, JsonObject q, boolean rowsOfList) throws Exception {
        List<Section> sections = labels.get(label);
        if (sections == null) throw new Refusal("Unknown label " + label, new JsonArray());
        Map<String, String> named = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (e.getValue().isJsonPrimitive()) named.put(e.getKey().toLowerCase(), e.getValue().getAsString());
        }
        List<String> list = rowsOfList ? List.of() : values(q.get("list"));
        for (int i = 0; i < list.size(); i++) named.put("l" + (i + 1), list.get(i));
        Result r = new Result();
        try (Connection c = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            try {
                for (Section s : sections) {
                    String key = s.key() != null ? s.key() : rowsOfList ? "list" : null;
                    List<List<String>> rows = new ArrayList<>();
                    if (key == null) rows.add(list);
                    else if (q.get(key) != null && q.get(key).isJsonArray()) {
                        for (JsonElement row : q.get(key).getAsJsonArray()) rows.add(values(row));
                    }
                    for (List<String> row : rows) for (String sql : s.sql()) exec(c, sql, row, named, r);
                }
                c.commit();
            } catch (Exception e) {
                c.rollback();
                throw e;
            }
        }
        return r;
    }

    void exec(Connection c, String sql, List<String> vals, Map<String, String> named, Result r) throws SQLException, Refusal {
        StringBuilder out = new StringBuilder();
        List<String> binds = new ArrayList<>();
        int seq = 0, n = sql.length();
        for (int i = 0; i < n; i++) {
            char ch = sql.charAt(i);
            int end = skip(sql, i);
            if (end > i && !sql.startsWith("/*$", i)) { // literal or comment: copied as is
                out.append(sql, i, end);
                i = end - 1;
            } else if (sql.startsWith("/*$", i)) {
                int close = sql.indexOf("*/", i);
                out.append(nz(val(vals, Integer.parseInt(sql.substring(i + 3, close).trim()))));
                i = close + 1;
            } else if (ch == '?') {
                int j = i + 1;
                while (j < n && Character.isDigit(sql.charAt(j))) j++;
                binds.add(val(vals, j > i + 1 ? Integer.parseInt(sql.substring(i + 1, j)) : ++seq));
                out.append('?');
                i = j - 1;
            } else if (ch == ':' && i + 1 < n && Character.isLetter(sql.charAt(i + 1)) && (i == 0 || sql.charAt(i - 1) != ':')) {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) j++;
                binds.add(named.get(sql.substring(i + 1, j).toLowerCase()));
                out.append('?');
                i = j - 1;
            } else {
                out.append(ch);
            }
        }
        try (PreparedStatement ps = c.prepareStatement(out.toString())) {
            for (int i = 0; i < binds.size(); i++) ps.setString(i + 1, binds.get(i));
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) { result(rs, r); }
            }
        }
    }

    static void result(ResultSet rs, Result r) throws SQLException, Refusal {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        boolean status = n > 0;
        for (int i = 1; i <= n; i++) {
            String col = md.getColumnLabel(i);
            status &= col.equalsIgnoreCase("IsOK") || col.equalsIgnoreCase("Msg") || col.equalsIgnoreCase("IsAsk")
                    || col.regionMatches(true, 0, "MsgList", 0, 7);
        }
        if (!status) {
            r.tables.add(table(rs));
            return;
        }
        while (rs.next()) {
            boolean refused = false;
            for (int i = 1; i <= n; i++) {
                String col = md.getColumnLabel(i), v = str(rs, i);
                if (col.equalsIgnoreCase("Msg")) r.msg = v;
                else if (col.equalsIgnoreCase("IsAsk")) r.isAsk = truth(v);
                else if (col.equalsIgnoreCase("IsOK")) refused = !truth(v);
                else r.msgList.add(v);
            }
            if (refused) throw new Refusal(r.msg, r.msgList);
        }
    }

    static JsonArray table(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        JsonArray t = new JsonArray(), head = new JsonArray();
        for (int i = 1; i <= md.getColumnCount(); i++) head.add(md.getColumnLabel(i));
        t.add(head);
        while (rs.next()) {
            JsonArray row = new JsonArray();
            for (int i = 1; i <= md.getColumnCount(); i++) row.add(str(rs, i));
            t.add(row);
        }
        return t;
    }

    // ---- small helpers

    static String str(ResultSet rs, int i) throws SQLException {
        Object o = rs.getObject(i);
        if (o == null) return "";
        if (o instanceof BigDecimal || o instanceof Double || o instanceof Float) {
            return new BigDecimal(o.toString()).stripTrailingZeros().toPlainString();
        }
        return rs.getString(i);
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String nz(String s) { return s == null ? "" : s; }

    static boolean truth(String v) { return v.equalsIgnoreCase("true") || v.equals("1"); }

    static String val(List<String> vals, int n) { return n >= 1 && n <= vals.size() ? vals.get(n - 1) : null; }

    /** A row or list as strings: array elements, or an object's values in order; JSON null as NULL. */
    static List<String> values(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        Iterable<JsonElement> items = e.isJsonArray() ? e.getAsJsonArray()
                : e.isJsonObject() ? e.getAsJsonObject().asMap().values() : List.of(e);
        for (JsonElement v : items) out.add(v.isJsonNull() ? null : str(v));
        return out;
    }

    /** End of the quoted literal or comment starting at i, or i if none starts there. */
    static int skip(String s, int i) {
        char ch = s.charAt(i);
        if (ch == '\'' || ch == '"') {
            int j = s.indexOf(ch, i + 1);
            return j < 0 ? s.length() : j + 1;
        }
        if (s.startsWith("--", i)) {
            int j = s.indexOf('\n', i);
            return j < 0 ? s.length() : j;
        }
        if (s.startsWith("/*", i)) {
            int j = s.indexOf("*/", i + 2);
            return j < 0 ? s.length() : j + 2;
        }
        return i;
    }

    /** SQL text split on ';' outside literals and comments; statements with only comments are dropped. */
    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean code = false;
        for (int i = 0; i < text.length(); i++) {
            int end = skip(text, i);
            char ch = text.charAt(i);
            if (end > i) {
                cur.append(text, i, end);
                code |= ch == '\'' || ch == '"' || text.startsWith("/*$", i);
                i = end - 1;
            } else if (ch == ';') {
                if (code) out.add(cur.toString().trim());
                cur.setLength(0);
                code = false;
            } else {
                cur.append(ch);
                code |= !Character.isWhitespace(ch);
            }
        }
        if (code) out.add(cur.toString().trim());
        return out;
    }
}
