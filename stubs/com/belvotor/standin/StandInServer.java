// Stand-in for the app's remote server (MainApp.server_url), which cannot be reached from here:
// login, device registration, incoming sync (driver, forms, json tables, rows), outgoing sync
// (rows and files), file lists and downloads, final synthesis, the PV pages of the PDF and the
// phones' web pages (dynamic_front).
// Every answer is built from its data set (stubs/data, format in stubs/data/README.md) and from
// what the clients sent since it started; nothing is canned. It runs on 127.0.0.1 with NanoHTTPD:
//   java -cp <test classpath> com.belvotor.standin.StandInServer [port] [data dir] [work dir]
package com.belvotor.standin;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer extends NanoHTTPD {

    // Languages of the columns of a field with "traduit":"true" (the app's CreateTable uses these)
    private static final String[] LANGS = {"fr", "en"};
    // Most rows one sync_get answer carries (the client fetches in cuts above it)
    private static final int FRAGBY = 100000;

    private final File data_dir;
    private final File files_dir;
    private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    private final Map<String, JSONArray> forms = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONArray> trees = new HashMap<>();
    public boolean verbose = false;
    /** Path and query of each request served, in order. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Loads the data set of data_dir; files that clients upload go to work_dir/files. */
    public StandInServer(int port, File data_dir, File work_dir) throws IOException, JSONException {
        super("127.0.0.1", port);
        this.data_dir = data_dir;
        this.files_dir = new File(work_dir, "files");
        load();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        File work = new File(args.length > 2 ? args[2] : "target/standin");
        StandInServer server = new StandInServer(port, data, work);
        server.verbose = true;
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getListeningPort() + " (data " + data + ")");
        Thread.currentThread().join();
    }

    //-------------------------------------------------------------------------------------------
    // Data set

    private void load() throws IOException, JSONException {
        for (File f : list(new File(data_dir, "forms"))) {
            forms.put(base(f), new JSONArray(read(f)));
        }
        // rows/<T>.json and rows/<T>.<anything>.json all hold rows of table T
        for (File f : list(new File(data_dir, "rows"))) {
            JSONArray rows = new JSONArray(read(f));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.has("created_on")) row.put("created_on", now);
                if (!row.has("updated_on")) row.put("updated_on", now);
                store(base(f), row);
            }
        }
        for (File f : list(new File(data_dir, "json"))) {
            trees.put(base(f), expand(new JSONArray(read(f))));
        }
        trees.put("smartphone", pages());
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static String base(File f) {
        String name = f.getName();
        return name.substring(0, name.indexOf('.'));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Compact nodes {id, data, tpl, children} -> the app's tree nodes {attr:{id}, data, tpl, children}. */
    private static JSONArray expand(JSONArray nodes) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < nodes.length(); i++) {
            out.put(expand(nodes.getJSONObject(i)));
        }
        return out;
    }

    private static JSONObject expand(JSONObject node) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("attr", new JSONObject().put("id", node.getString("id")));
        out.put("data", node.optJSONObject("data") != null ? node.getJSONObject("data") : new JSONObject());
        if (node.has("tpl")) out.put("tpl", node.getJSONObject("tpl"));
        out.put("children", expand(node.optJSONArray("children") != null ? node.getJSONArray("children") : new JSONArray()));
        return out;
    }

    /** The smartphone pages tree: each pages/<id>.json is one node, hung under its "parent" by "pos". */
    private JSONArray pages() throws IOException, JSONException {
        Map<String, JSONObject> nodes = new LinkedHashMap<>();
        List<JSONObject> compact = new ArrayList<>();
        for (File f : list(new File(data_dir, "pages"))) {
            JSONObject page = new JSONObject(read(f));
            page.put("id", base(f));
            compact.add(page);
        }
        compact.sort((a, b) -> a.optInt("pos") != b.optInt("pos") ? a.optInt("pos") - b.optInt("pos")
                : a.optString("id").compareTo(b.optString("id")));
        for (JSONObject page : compact) {
            nodes.put(page.getString("id"), expand(page));
        }
        JSONArray top = new JSONArray();
        for (JSONObject page : compact) {
            JSONObject node = nodes.get(page.getString("id"));
            JSONObject parent = nodes.get(page.optString("parent"));
            (parent != null ? parent.getJSONArray("children") : top).put(node);
        }
        return top;
    }

    private void store(String table, JSONObject row) {
        tables.computeIfAbsent(table, t -> new LinkedHashMap<>()).put(row.optString("id"), row);
    }

    private List<JSONObject> rows(String table) {
        Map<String, JSONObject> rows = tables.get(table);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows.values());
    }

    /** Column names of a table as the app creates them from its form. */
    private List<String> columns(String table) throws JSONException {
        List<String> columns = new ArrayList<>();
        JSONArray fields = forms.get(table);
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (field.optString("traduit").equals("true")) {
                for (String lg : LANGS) columns.add(field.getString("name") + "_" + lg);
            } else {
                columns.add(field.getString("name"));
            }
        }
        return columns;
    }

    /** A row with exactly the table's columns, in form order (the client inserts all rows with the first one's keys). */
    private JSONObject to_client(List<String> columns, JSONObject row) throws JSONException {
        JSONObject out = new JSONObject();
        for (String column : columns) {
            // what the server holds has been sent
            out.put(column, column.equals("sended") ? "1" : row.optString(column));
        }
        return out;
    }

    //-------------------------------------------------------------------------------------------
    // HTTP

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Response response;
        try {
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                query.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            requests.add(uri + "?" + session.getQueryParameterString());
            byte[] body = body(session);
            synchronized (this) {
                response = route(uri, query, session.getHeaders().get("content-type"), body);
            }
        } catch (Exception e) {
            response = json(Response.Status.INTERNAL_ERROR, "{\"error\":\"" + e + "\"}");
        }
        if (verbose) System.out.println("[stand-in] " + session.getMethod() + " " + uri + " " + session.getQueryParameterString() + " -> " + response.getStatus().getRequestStatus());
        return response;
    }

    private static byte[] body(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        int size = length == null ? 0 : Integer.parseInt(length.trim());
        byte[] body = new byte[size];
        int read = 0;
        InputStream in = session.getInputStream();
        while (read < size) {
            int n = in.read(body, read, size - read);
            if (n < 0) break;
            read += n;
        }
        return body;
    }

    private Response route(String uri, Map<String, String> q, String type, byte[] body) throws Exception {
        switch (uri) {
            case "/login.php": return login(multipart(type, body));
            case "/regid_add.php": return regid_add(multipart(type, body));
            case "/get_form.php": return get_form(q);
            case "/sync_get.php": return sync_get(q, new JSONObject(text(body)));
            case "/sync_put.php": return sync_put(q, new JSONObject(text(body)));
            case "/upload_file.php": return upload_file(q, multipart(type, body));
            case "/ask_download_file.php": return ask_download_file(q, new JSONObject(text(body)));
            case "/final_synth.php": return final_synth(q);
            case "/api/sql/file/download_file.php": return file(q.get("db"), q.get("id_ele"), q.get("ext"));
            case "/api/sql/file/image_by_id.php": return image_by_id(q);
            default:
                if (uri.startsWith("/doc_pv/")) return file("doc_pv", uri.substring("/doc_pv/".length()), null);
                String[] front = uri.split("/", 5); // /dynamic_front/<id_app>/assets_android/<path>
                if (front.length == 5 && front[1].equals("dynamic_front") && front[3].equals("assets_android")) return asset(front[4]);
                return json(Response.Status.NOT_FOUND, "{\"error\":\"unknown endpoint " + uri + "\"}");
        }
    }

    private static String text(byte[] body) {
        return body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8);
    }

    private static Response json(Response.Status status, String text) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", text);
    }

    private static Response ok(Object json) {
        return json(Response.Status.OK, json.toString());
    }

    /** The fields of a multipart/form-data body (UTF-8); a file part's bytes are kept under "<name>#bytes" as ISO-8859-1 text. */
    private static Map<String, String> multipart(String type, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int head_end = part.indexOf("\r\n\r\n");
            if (head_end < 0) continue;
            String head = part.substring(0, head_end);
            String value = part.substring(head_end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                parts.put(name.group(1) + "#bytes", value);
            } else {
                parts.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    //-------------------------------------------------------------------------------------------
    // Endpoints

    /** Checks login and pwd against the LOGIN rows: unknown user -> id "null", bad password -> Code 21, good -> Code 22 + data_user. */
    private Response login(Map<String, String> p) throws JSONException {
        JSONObject answer = new JSONObject().put("id", "null").put("Code", "");
        for (JSONObject row : rows("LOGIN")) {
            if (row.optString("login").equals(p.get("login"))) {
                answer.put("id", row.optString("id"));
                if (row.optString("pwd").equals(p.get("pwd"))) {
                    answer.put("Code", "22").put("data_user", to_client(columns("LOGIN"), row));
                } else {
                    answer.put("Code", "21");
                }
            }
        }
        return ok(answer);
    }

    /** Registers the device in HARDWARE (one row per android_id) and answers its id_hardware. */
    private Response regid_add(Map<String, String> p) throws JSONException {
        JSONObject device = null;
        for (JSONObject row : rows("HARDWARE")) {
            if (row.optString("android_id").equals(p.get("android_id"))) device = row;
        }
        if (device == null) {
            device = new JSONObject().put("id", UUID.randomUUID().toString()).put("created_on", stamp());
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            device.put(e.getKey(), e.getValue());
        }
        device.put("updated_on", stamp());
        store("HARDWARE", device);
        return ok(new JSONObject().put("id_hardware", device.getString("id")));
    }

    /** Driver (with the command of the sync type), a table's form, or a json table. */
    private Response get_form(Map<String, String> q) throws JSONException {
        String table = q.getOrDefault("tbl_name", "");
        if (table.equals("driver")) {
            String command;
            String sync_type = q.getOrDefault("sync_type", "");
            if (sync_type.equals("out")) {
                command = "out_login";
            } else if (sync_type.equals("dl_in")) {
                command = "dl_in";
            } else if (q.getOrDefault("_id_login", "").equals("")) {
                command = "init";
            } else {
                command = q.getOrDefault("_id_session", "").equals("") ? "init_login" : "init_login_session";
            }
            JSONArray commands = new JSONArray();
            JSONArray list = tree_children("sync_command");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getJSONObject("data").optString("name").equals(command)) commands.put(list.get(i));
            }
            JSONObject driver = new JSONObject().put("command", commands).put("children", tree_children("driver"));
            return ok(new JSONArray().put(driver));
        }
        if (q.getOrDefault("tbl_type", "").equals("form")) {
            JSONArray children = new JSONArray();
            JSONArray fields = forms.containsKey(table) ? forms.get(table) : new JSONArray();
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = new JSONObject(fields.getJSONObject(i).toString());
                if (!field.has("pos")) field.put("pos", String.format("%03d", i));
                // a field's node id is "<table>-<name>" unless the data set names it (the code knows some by id)
                String node_id = field.has("node_id") ? (String) field.remove("node_id") : table + "-" + field.getString("name");
                JSONObject node = new JSONObject().put("attr", new JSONObject().put("id", node_id));
                if (field.has("tpl")) node.put("tpl", field.remove("tpl"));
                children.put(node.put("data", field));
            }
            JSONObject data = new JSONObject().put("name", table).put("count", String.valueOf(rows(table).size()));
            JSONObject root = new JSONObject().put("attr", new JSONObject().put("id", table)).put("data", data).put("children", children);
            return ok(new JSONArray().put(root));
        }
        JSONObject root = new JSONObject().put("attr", new JSONObject().put("id", table))
                .put("data", new JSONObject().put("name", table)).put("children", tree_children(table));
        return ok(new JSONArray().put(root));
    }

    private JSONArray tree_children(String name) {
        return trees.containsKey(name) ? trees.get(name) : new JSONArray();
    }

    /** True when the table's form has this field. */
    private boolean has_field(String table, String name) throws JSONException {
        return columns(table).contains(name);
    }

    /** Rows the client lacks (of the session when the table has _id_session) and the ids it holds that are gone. */
    private Response sync_get(Map<String, String> q, JSONObject body) throws JSONException {
        String table = q.getOrDefault("tbl_name", "");
        String id_session = q.getOrDefault("_id_session", "");
        Map<String, String> client = new HashMap<>();
        JSONArray ids = body.has("ids") ? new JSONArray(body.getString("ids")) : new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject one = ids.getJSONObject(i);
            client.put(one.optString("id"), one.optString("updated_on"));
        }
        List<String> columns = columns(table);
        JSONArray data = new JSONArray();
        Set<String> held = new HashSet<>();
        for (JSONObject row : rows(table)) {
            if (!id_session.equals("") && has_field(table, "_id_session") && !row.optString("_id_session").equals(id_session)) continue;
            if (!id_session.equals("") && table.equals("SESSION") && !row.optString("id").equals(id_session)) continue;
            held.add(row.optString("id"));
            if (row.optString("updated_on").equals(client.get(row.optString("id")))) continue;
            data.put(to_client(columns, row));
        }
        JSONArray remove = new JSONArray();
        for (String id : client.keySet()) {
            if (!held.contains(id)) remove.put(id);
        }
        return ok(new JSONObject().put("data", data).put("data_remove", remove)
                .put("data_count", data.length()).put("fragby", FRAGBY));
    }

    /** Stores the sent rows of tbl_name; answers value_sended and one log line per row. */
    private Response sync_put(Map<String, String> q, JSONObject body) throws JSONException {
        String table = q.getOrDefault("tbl_name", body.optString("tbl_name"));
        Object db_data = body.opt("db_data");
        JSONArray rows = db_data instanceof JSONArray ? (JSONArray) db_data : new JSONArray(db_data == null ? "[]" : db_data.toString());
        JSONArray log = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String id = row.optString("id");
            if (!id.equals("")) store(table, row.put("sended", "1"));
            log.put(new JSONObject().put("id", id).put("error", id.equals("") ? "true" : "false"));
        }
        return ok(new JSONObject().put("count_received", rows.length()).put("value_sended", "1")
                .put("log_insert_update", log));
    }

    /** Stores the uploaded file under files/<table>/<id_file>.<ext> and its row in <table>_file. */
    private Response upload_file(Map<String, String> q, Map<String, String> p) throws Exception {
        String table = q.getOrDefault("table", p.getOrDefault("db_name", ""));
        String id_file = p.getOrDefault("id_file", q.getOrDefault("id_file", ""));
        String ext = p.getOrDefault("ext_file", "");
        String bytes = p.get("image#bytes");
        if (table.equals("") || id_file.equals("") || bytes == null || !plain(table) || !plain(id_file + "." + ext)) {
            return ok(new JSONObject().put("id_file", "").put("array_error", new JSONArray().put("fichier ou table manquant")));
        }
        byte[] content = bytes.getBytes(StandardCharsets.ISO_8859_1);
        File file = new File(new File(files_dir, table), id_file + "." + ext);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        JSONObject row;
        try {
            row = new JSONObject(p.getOrDefault("json_file", "{}"));
        } catch (JSONException e) {
            row = new JSONObject();
        }
        row.put("id", id_file).put("ext", ext).put("sended", "1");
        if (!row.has("updated_on")) row.put("updated_on", p.getOrDefault("updated_on_file", stamp()));
        store(table + "_file", row);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) md5.append(String.format("%02x", b));
        return ok(new JSONObject().put("id_file", id_file).put("filesize", content.length)
                .put("md5_file", md5.toString()).put("array_error", new JSONArray()));
    }

    /** Rows of tbl_name (a "<table>_file" table) whose file the server holds and the client lacks. */
    private Response ask_download_file(Map<String, String> q, JSONObject body) throws JSONException {
        String table_file = q.getOrDefault("tbl_name", body.optString("tbl_name"));
        String table = table_file.endsWith("_file") ? table_file.substring(0, table_file.length() - 5) : table_file;
        String id_session = q.getOrDefault("_id_session", "");
        Set<String> client = new HashSet<>();
        JSONArray ids = new JSONArray(body.optString("ids", "[]").equals("") ? "[]" : body.optString("ids", "[]"));
        for (int i = 0; i < ids.length(); i++) client.add(ids.getJSONObject(i).optString("id"));
        JSONArray data = new JSONArray();
        for (JSONObject row : rows(table_file)) {
            if (!id_session.equals("") && !row.optString("_id_session").equals(id_session)) continue;
            if (client.contains(row.optString("id")) || !row.optString("deleted_on").equals("")) continue;
            if (stored(table, row.optString("id") + "." + row.optString("ext")) == null) continue;
            data.put(new JSONObject().put("id", row.optString("id")).put("ext", row.optString("ext"))
                    .put("_id_session", row.optString("_id_session")).put("table_name", table)
                    .put("width_file", row.optString("width_file")).put("height_file", row.optString("height_file")));
        }
        return ok(new JSONObject().put("data", data));
    }

    /** What the server holds for the session: the row count of each table having _id_session. */
    private Response final_synth(Map<String, String> q) throws JSONException {
        String id_session = q.getOrDefault("id_session", "");
        JSONObject counts = new JSONObject();
        for (String table : tables.keySet()) {
            int n = 0;
            for (JSONObject row : rows(table)) {
                if (row.optString("_id_session").equals(id_session)) n++;
            }
            if (n > 0) counts.put(table, n);
        }
        return ok(new JSONObject().put("id_session", id_session).put("_id_login", q.getOrDefault("_id_login", ""))
                .put("tables", counts));
    }

    /** A graphics file by its file id (id_image) or by its row's id or article_id (id_ele). */
    private Response image_by_id(Map<String, String> q) throws IOException {
        String table = q.getOrDefault("db", "graphisme_smartphone");
        String id = q.getOrDefault("id_image", "");
        String key = id.equals("") ? q.getOrDefault("id_ele", "") : id;
        for (JSONObject row : rows(table + "_file")) {
            if (row.optString("id").equals(key) || (id.equals("") && row.optString("article_id").equals(key))) {
                return file(table, row.optString("id"), row.optString("ext"));
            }
        }
        return json(Response.Status.NOT_FOUND, "{\"error\":\"image inconnue\"}");
    }

    private Response file(String table, String id, String ext) throws IOException {
        String name = ext == null ? id : id + "." + ext;
        File file = table == null || id == null || !plain(table) || !plain(name) ? null : stored(table, name);
        if (file == null) return json(Response.Status.NOT_FOUND, "{\"error\":\"fichier inconnu\"}");
        InputStream in = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), in, file.length());
    }

    /** A file of the phones' web pages, files/assets_android/<path> (sub-folders allowed, never above it). */
    private Response asset(String path) throws IOException {
        File base = new File(data_dir, "files/assets_android").getCanonicalFile();
        File file = new File(base, path).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath()) || !file.isFile()) return json(Response.Status.NOT_FOUND, "{\"error\":\"fichier inconnu\"}");
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()), new ByteArrayInputStream(Files.readAllBytes(file.toPath())), file.length());
    }

    /** An uploaded file, else one of the data set. */
    private File stored(String table, String name) {
        for (File dir : new File[]{files_dir, new File(data_dir, "files")}) {
            File file = new File(new File(dir, table), name);
            if (file.isFile()) return file;
        }
        return null;
    }

    private static boolean plain(String name) {
        return !name.equals("") && !name.equals(".") && !name.equals("..") && new File(name).getName().equals(name);
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
