// Stand-in for the ktlphp PHP server that the app posts to: it answers every
// endpoint the app reaches over HTTP on this machine, from an embedded H2 database loaded with
// ktlphp/schema.sql and ktlphp/seed.sql. The SQL of each endpoint is in ktlphp/endpoints.properties.
// The two mobile-money endpoints stand in for a billing service and always answer PENDING.
package ktlphp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KtlphpServer implements AutoCloseable {
    private static final AtomicInteger DB_COUNT = new AtomicInteger();
    private static final Pattern PARAM = Pattern.compile(":(\\w+)");
    private final Properties endpoints = new Properties();
    private final Connection db;
    private final HttpServer http;

    /** Starts on the address that the setting ktlphp.address (or KTLPHP_ADDRESS) names, host:port;
     *  by default 127.0.0.1 on a free port. */
    public static KtlphpServer start() throws Exception {
        String address = System.getProperty("ktlphp.address", System.getenv().getOrDefault("KTLPHP_ADDRESS", "127.0.0.1:0"));
        int colon = address.lastIndexOf(':');
        return new KtlphpServer(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public KtlphpServer(String host, int port) throws Exception {
        try (InputStream in = resource("endpoints.properties")) { endpoints.load(in); }
        db = DriverManager.getConnection("jdbc:h2:mem:ktlphp" + DB_COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        runScript("schema.sql");
        runScript("seed.sql");
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/ktlphp/", this::handle);
        http.start();
    }

    /** The folder the app's str_specialfolder names: every endpoint is this plus "name.php". */
    public String folder() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/ktlphp/";
    }

    public Connection db() { return db; }

    @Override
    public void close() throws Exception {
        http.stop(0);
        try (Statement st = db.createStatement()) { st.execute("SHUTDOWN"); }
    }

    private static InputStream resource(String name) {
        return KtlphpServer.class.getResourceAsStream("/ktlphp/" + name);
    }

    private void runScript(String name) throws Exception {
        String script;
        try (InputStream in = resource(name)) { script = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        try (Statement st = db.createStatement()) {
            for (String sql : script.split(";\\s*\n")) {
                if (!sql.isBlank()) { st.execute(sql); }
            }
        }
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        int code = 200;
        try {
            answer = answer(name, form);
            if (answer == null) {
                code = 404;
                answer = "";
            }
        } catch (Exception e) {
            answer = "false";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The answer to a post to name.php; null for an endpoint that the server does not have. */
    protected String answer(String name, Map<String, String> form) throws Exception {
        if (name.startsWith("cmktalerealmm")) { return mobileMoney(name, form); }
        return endpoints.containsKey(name) ? run(endpoints.getProperty(name), form) : null;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) { continue; }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Runs an endpoint's SQL with the posted values bound in the place of its :names (a blank
     *  or missing value binds NULL). A query answers its rows as JSON, or nothing when there are
     *  none; a write answers true when it changed a row. */
    synchronized String run(String sql, Map<String, String> form) throws Exception {
        List<String> names = new ArrayList<>();
        Matcher m = PARAM.matcher(sql);
        while (m.find()) { names.add(m.group(1)); }
        try (PreparedStatement ps = db.prepareStatement(m.replaceAll("?"))) {
            for (int i = 0; i < names.size(); i++) {
                String value = form.get(names.get(i));
                ps.setString(i + 1, value == null || value.isBlank() ? null : value.trim());
            }
            if (!sql.trim().toUpperCase().startsWith("SELECT")) {
                return ps.executeUpdate() > 0 ? "true" : "false";
            }
            try (ResultSet rs = ps.executeQuery()) { return toJson(rs); }
        }
    }

    private static String toJson(ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder out = new StringBuilder();
        while (rs.next()) {
            out.append(out.length() == 0 ? "[" : ",").append('{');
            for (int c = 1; c <= md.getColumnCount(); c++) {
                if (c > 1) { out.append(','); }
                out.append(quote(md.getColumnLabel(c).toLowerCase())).append(':');
                int type = md.getColumnType(c);
                boolean number = type == Types.INTEGER || type == Types.DOUBLE || type == Types.BIGINT || type == Types.DECIMAL;
                String value = rs.getString(c);
                out.append(number ? (value == null ? "0" : value) : quote(value == null ? "" : value));
            }
            out.append('}');
        }
        return out.length() == 0 ? "" : out.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') { q.append('\\').append(ch); }
            else if (ch < 0x20) { q.append(String.format("\\u%04x", (int) ch)); }
            else { q.append(ch); }
        }
        return q.append('"').toString();
    }

    /** The billing service's stand-in: a payment request is stored with a new reference and
     *  answered PENDING, as is every status check of a stored reference. */
    protected String mobileMoney(String name, Map<String, String> form) throws Exception {
        String ref;
        if (name.equals("cmktalerealmmpayscript")) {
            synchronized (this) {
                try (ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM ktl_mmpayments")) {
                    rs.next();
                    ref = String.format("MM%06d", rs.getInt(1) + 1);
                }
            }
            Map<String, String> row = new HashMap<>(form);
            row.put("mm_ref", ref);
            run(endpoints.getProperty("mmpay"), row);
        } else {
            ref = form.getOrDefault("ord_mmref", "");
            if (run(endpoints.getProperty("mmstatus"), form).isEmpty()) {
                return mmAnswer("ERROR", "404", ref, "Unknown transaction", "FAILED");
            }
        }
        return mmAnswer("OK", "200", ref, "Transaction pending", "PENDING");
    }

    /** One answer of the billing service: every value an object keyed "0". */
    public static String mmAnswer(String status, String code, String ref, String message, String transactionStatus) {
        String[][] fields = {{"Status", status}, {"StatusCode", code}, {"TransactionReference", ref},
                {"StatusMessage", message}, {"TransactionStatus", transactionStatus}, {"ErrorMessageCode", ""}, {"ErrorMessage", ""}};
        StringBuilder out = new StringBuilder("{");
        for (String[] f : fields) {
            if (out.length() > 1) { out.append(','); }
            out.append(quote(f[0])).append(":{\"0\":").append(quote(f[1]));
            if (f[0].equals("TransactionStatus")) { out.append(",\"1\":").append(quote(message)); }
            out.append('}');
        }
        return out.append('}').toString();
    }
}
