/*
 * Serves HTTP on the loopback address through the JDK's HttpServer, and every request goes through
 * handle. Paths under the REST base go to rest, whose JsonObject answer Gson writes out, or a 404
 * when it returns null; paths under the domain base go to file, which builds pages, PNGs, PDFs and
 * zips itself. Both branches run inside synchronized (this), so the installations map, the id
 * counters and nextVer are changed by one request at a time; create parses data.json into data,
 * which no handler changes. Every endpoint but GET /installation needs the ID and token that GET
 * /installation hands out, and some need earlier calls on the same installation: /initialization
 * answers 10 until POST /installation has succeeded, encrypted login fields decrypt only once
 * /CryptoKey has set the key, and login step 5 needs the ticket of step 4. The static test helpers
 * call start, which leaves a port that is already bound to the server holding it, and then change
 * that server's memory through GET /_support.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend server, which can't be had: the REST service the app reaches through
 * core/ws/RestService (url_server_production, e.g. http://localhost/ayto/ws/&lt;endpoint&gt;) and the web
 * pages and files under the same domain (http://localhost/ayto/...): cover zips, splash images, icons,
 * service and menu pages, /app/... pages, /&lt;lang&gt;/codigo and /scanapp/... pages, /doc/&lt;name&gt;.pdf documents.
 * Every answer is computed from the request, the per-installation state kept in memory and the data
 * file stubs/server/data.json. It listens on loopback only, on the port of url_server_production
 * (read from src/main/res/values/strings.xml; 80 when the URL names none).
 *
 * Requests (bodies are JSON whatever their content type; GET keys come from the query string):
 * - every endpoint but GET /installation finds the installation by the body key ID (POST) or the query
 *   key ID (GET); when ID is absent or not positive, by the token in the header "Autorization".
 *   Unknown installation: code 12. Known installation whose token differs from "Autorization": code 99.
 *   A body that is not JSON: code 20.
 * - GET  /installation  query x (latitude), y (longitude) -> ID, TOKEN, MunID (nearest city hall; the
 *   first one for 0,0 or no coordinates),
 *   MunLst [idProv, idMun, name, lang, code], ProLst [id, name, lang]. Makes a new installation.
 * - POST /installation  body InstallationPostData: ID, MunID, Lng, Noti ("true"/"false"); the other keys
 *   (appID, appType, DispoType, Dispo, OS, OSVER, Screen) are accepted and ignored; the query map may
 *   carry ID too. Records city hall, language and alerts -> code, msg (0; 13 unknown MunID; 11 Lng not
 *   offered by that city hall).
 * - GET  /initialization query ID (installation id; else the "Autorization" token) -> the recorded city
 *   hall's configuration (InitializationConfigResponse, lists in insert mode) with urlnoti (alerts page)
 *   and noti (1 alerts on, 0 off); code 10 when POST /installation has not been made yet.
 * - POST /config  body ID, MunID, Lng, Noti -> records them and answers MunID's configuration (13, 11 as
 *   above).
 * - POST /start  body ID, MunID, date_menu, date_cats, date_serv, version, build -> code 0 with params,
 *   custom, login (bkUsuario as [idMun, value] pairs), portada, Ver (2 when build is older than the
 *   data's app build, else 0; setNextVer overrides the next answer) and the deltas: rows dated after the
 *   app's dates (cities and provinces: after those already sent) with regType 1, and their texts;
 *   code 18 (nothing to update) instead when there are no deltas, Ver is 0 and the answer is the same
 *   as the installation's last /start answer.
 * - POST /munichange  body ID, MunID, date_cats, date_serv -> MunID's params, custom, login, portada and
 *   the category/service deltas (13 unknown MunID).
 * - GET  /NAvisos  query ID -> NAvisos (unread notices of the installation), NCarrito (its cart lines
 *   when its city hall has a menu item whose URL contains wanna_carrito, else -1).
 * - POST /TokenPushApp  body ID, Token -> records the push token (11 when Token is empty).
 * - GET  /CryptoKey  query ID -> CryptoKey: the installation's 24-char key, DESede/ECB Base64 under the
 *   default key of HelpersCryptography.
 * - POST /login  body LoginData (ID, MunID, frmTL, Huella, GuardarCredenciales, Encrypt, Usuario,
 *   Password, TipoDoc, NumDoc, Pnombre, PapellidoA, PapellidoB, Pfechanac, SDKticket), encrypted fields
 *   decrypted with the installation's key when Encrypt is 1 -> 0, 40 (wrong data or login type not
 *   offered by the city hall), 41 (SDK ticket rejected); SDKticket after frmTL 4.
 * Texts (menus, categories, services) travel in every language of the city hall, because the app
 * keeps them when it changes language (POST /config) without asking again; msg is in the request's
 * or the installation's language.
 * Test support: setNextVer(int), pushNotice(int, String), addCartLine(int, String),
 * forgetInstallation(int) (GET /_support under the REST path).
 */
public class BackendServer {

    // Default key compiled into HelpersCryptography; the JVM has no PKCS7Padding, and for DESede
    // (8-byte blocks) PKCS5Padding gives the same bytes.
    private static final String __DEFAULT_KEY__ = "123456789012345678901234";
    private static final String __ALGO__ = "DESede/ECB/PKCS5Padding";
    private static final String __URL_DEFAULT__ = "http://localhost/%1$s/ws";
    private static final String __SUBDOMAIN_DEFAULT__ = "ayto";
    private static final String __CART_IN_URL__ = "wanna_carrito";
    private static final String __CHARS__ = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Order of custom[0] from index 3 on, as HelpersDataBase.insertMunicipyParams reads it. */
    private static final String[] __CUSTOM_KEYS__ = {"fontTITand", "fontTXTand", "fontTAMand", "designPpal", "designOpc",
            "menuMuniFondo", "menuMuniRedondo", "menuMuniTXT", "menuMuniTexto", "menuColorFondo", "menuColorFondoSel",
            "menuColorTXT", "menuColorTXTSel", "menuColorBadge", "menuColorBadgeTXT", "menuConLinea", "menuColorLinea",
            "mppalColorFondoCM", "mppalColorTXTCM", "mppalColorFondo", "mppalColorFondoSel", "mppalColorTIT", "mppalColorTXT",
            "mppalColorBadge", "mppalColorBadgeTXT", "mppalConLinea", "mppalColorLinea", "mopcColorFondo", "mopcColorFondoSel",
            "mopcColorTIT", "mopcColorTXT", "mopcColorBadge", "mopcColorBadgeTXT", "mopcConLinea", "mopcColorLinea",
            "cfgColorFondo", "cfgColorCAT", "cfgColorTIT", "cfgColorTXT", "cfgConLinea", "cfgColorLinea", "cfgColorCheck",
            "imgPieMenu", "imgLogoIdentidad"};
    private static final String[] __CUSTOM_URLS__ = {"imgPieMenu", "imgLogoIdentidad"};

    private static final Set<String> __ENDPOINTS__ = new HashSet<>(List.of("POST /installation", "GET /initialization",
            "POST /config", "POST /start", "POST /munichange", "GET /NAvisos", "POST /TokenPushApp", "GET /CryptoKey", "POST /login"));

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final JsonObject data;
    private final String restBase;
    private final String domainBase;
    private final String domainUrl;
    private final int port;
    private final boolean log;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Installation> installations = new HashMap<>();
    private int nextIdInstallation = 1001;
    private int nextIdNotice = 1;
    private Integer nextVer;

    /** What the server remembers of one installation. */
    private static class Installation {
        int id;
        String token;
        int idMun;
        String lang;
        boolean noti;
        boolean posted;
        String pushToken;
        String cryptoKey;
        long dateGeo;
        String sdkTicket;
        String sdkNumDoc;
        String lastStart;
        final Set<String> noticesRead = new HashSet<>();
        final List<JsonObject> notices = new ArrayList<>();
        final List<String> cartLines = new ArrayList<>();
        final Map<Integer, String> userLogin = new HashMap<>();
        final Map<Integer, Boolean> fingerPrint = new HashMap<>();
    }

    private BackendServer(JsonObject data, String urlServer, String subDomain, boolean log) {
        this.data = data;
        URI uri = URI.create(urlServer);
        this.port = uri.getPort() == -1 ? 80 : uri.getPort();
        this.restBase = trimSlash(uri.getPath());
        this.domainBase = subDomain.isEmpty() ? "" : "/" + subDomain;
        this.domainUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort()) + domainBase;
        this.log = log;
    }

    //region Start, main and test support
    /**
     * Starts the stand-in in this JVM. Idempotent: when the port is already bound (by an earlier
     * call, possibly from another class loader such as a Robolectric sandbox, or by the README
     * command) it leaves that one running. The server is created from a daemon thread so its
     * threads don't keep a test JVM alive.
     */
    public static synchronized void start() {
        final BackendServer backend = create(false);
        final Throwable[] error = new Throwable[1];
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    backend.listen();
                } catch (BindException e) {
                    // already running
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) throw new IllegalStateException(error[0]);
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = create(true);
        backend.listen();
        System.out.println("backend: listening on 127.0.0.1:" + backend.port + ", REST " + backend.domainUrl.replace(backend.domainBase, "") + backend.restBase + ", pages " + backend.domainUrl);
    }

    /** Test support: the next /start answer carries this Ver (2 = new version available). */
    public static void setNextVer(int ver) {
        support("ver=" + ver);
    }

    /** Test support: adds an unread notice for an installation (counted by /NAvisos). */
    public static void pushNotice(int idInstallation, String text) {
        support("ID=" + idInstallation + "&notice=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
    }

    /** Test support: adds a line to an installation's cart (counted by /NAvisos as NCarrito). */
    public static void addCartLine(int idInstallation, String text) {
        support("ID=" + idInstallation + "&cartLine=" + URLEncoder.encode(text, StandardCharsets.UTF_8));
    }

    /** Test support: the server loses an installation (it answers 12 for it from then on). */
    public static void forgetInstallation(int idInstallation) {
        support("ID=" + idInstallation + "&forget=1");
    }

    private static void support(String query) {
        start();
        BackendServer backend = create(false);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port + backend.restBase + "/_support?" + query).openConnection();
            JsonObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (answer.get("code").getAsInt() != 0) throw new IllegalStateException(answer.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BackendServer create(boolean log) {
        try {
            File dataFile = findFile("stubs/server/data.json");
            if (dataFile == null) throw new IllegalStateException("stubs/server/data.json not found");
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            String url = __URL_DEFAULT__;
            String subDomain = __SUBDOMAIN_DEFAULT__;
            File strings = findFile("src/main/res/values/strings.xml");
            if (strings != null) {
                String xml = new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8);
                url = stringResource(xml, "url_server_production", url);
                subDomain = stringResource(xml, "url_subdomain_server", subDomain);
            }
            return new BackendServer(data, url.replace("%1$s", subDomain).replace("%s", subDomain), subDomain, log);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Looks for the path from the working directory upwards. */
    private static File findFile(String path) {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File file = new File(dir, path);
            if (file.isFile()) return file;
        }
        return null;
    }

    private static String stringResource(String xml, String name, String fallback) {
        Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&amp;", "&") : fallback;
    }

    private void listen() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }
    //endregion

    //region HTTP
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith(restBase + "/")) {
                JsonObject answer;
                synchronized (this) {
                    answer = rest(exchange.getRequestMethod(), path.substring(restBase.length()), query, body, exchange.getRequestHeaders().getFirst("Autorization"));
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    if (log) System.out.println("backend: " + exchange.getRequestMethod() + " " + path + " -> " + (answer.has("code") ? answer.get("code") : "ID " + answer.get("ID")));
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals(domainBase) || path.startsWith(domainBase + "/")) {
                synchronized (this) {
                    file(exchange, path.substring(domainBase.length()), query);
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
    //endregion

    //region REST
    private JsonObject rest(String method, String endpoint, Map<String, String> query, byte[] bytes, String token) {
        boolean post = method.equals("POST");
        if (endpoint.equals("/installation") && !post) return newInstallation(query);
        if (endpoint.equals("/_support")) return supportRequest(query);
        if (!__ENDPOINTS__.contains(method + " " + endpoint)) return null;
        JsonObject body = new JsonObject();
        if (post) {
            try {
                JsonElement parsed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                if (!parsed.isJsonObject()) return answer(20, null);
                body = parsed.getAsJsonObject();
            } catch (Exception e) {
                return answer(20, null);
            }
        }

        // Installation by ID (body or query), else by token
        int id = post ? intOf(body.get("ID"), -1) : -1;
        if (id <= 0) id = intOf(query.containsKey("ID") ? new JsonPrimitive(query.get("ID")) : null, -1);
        Installation inst = id > 0 ? installations.get(id) : byToken(token);
        if (inst == null) return answer(12, null);
        if (token == null || !token.equals(inst.token)) return answer(99, inst.lang);

        switch (method + " " + endpoint) {
            case "POST /installation": return postInstallation(inst, body);
            case "GET /initialization": return initialization(inst);
            case "POST /config": return config(inst, body);
            case "POST /start": return startMunicipy(inst, body);
            case "POST /munichange": return muniChange(inst, body);
            case "GET /NAvisos": return nAvisos(inst);
            case "POST /TokenPushApp": return tokenPush(inst, body);
            case "GET /CryptoKey": return cryptoKey(inst);
            case "POST /login": return login(inst, body);
            default: return null;
        }
    }

    private Installation byToken(String token) {
        for (Installation inst : installations.values()) {
            if (inst.token.equals(token)) return inst;
        }
        return null;
    }

    private JsonObject newInstallation(Map<String, String> query) {
        Installation inst = new Installation();
        inst.id = nextIdInstallation++;
        inst.token = randomString(32);
        inst.idMun = nearestCityHall(doubleOf(query.get("x")), doubleOf(query.get("y")));
        inst.lang = languages(cityHall(inst.idMun)).get(0);
        inst.dateGeo = maxDateGeo();
        installations.put(inst.id, inst);

        JsonObject answer = new JsonObject();
        answer.addProperty("ID", inst.id);
        answer.addProperty("TOKEN", inst.token);
        answer.addProperty("MunID", inst.idMun);
        answer.add("MunLst", cityHallRows(inst, false));
        answer.add("ProLst", provinceRows(inst, false));
        return answer;
    }

    private JsonObject postInstallation(Installation inst, JsonObject body) {
        JsonObject cityHall = cityHall(intOf(body.get("MunID"), -1));
        String lang = strOf(body.get("Lng"));
        if (cityHall == null) return answer(13, inst.lang);
        if (!languages(cityHall).contains(lang)) return answer(11, inst.lang);
        inst.idMun = cityHall.get("id").getAsInt();
        inst.lang = lang;
        inst.noti = Boolean.parseBoolean(strOf(body.get("Noti")));
        inst.posted = true;
        return answer(0, lang);
    }

    private JsonObject initialization(Installation inst) {
        if (!inst.posted) return answer(10, inst.lang);
        return configuration(inst, cityHall(inst.idMun), inst.lang);
    }

    private JsonObject config(Installation inst, JsonObject body) {
        JsonObject cityHall = cityHall(intOf(body.get("MunID"), -1));
        String lang = strOf(body.get("Lng"));
        if (cityHall == null) return answer(13, inst.lang);
        if (!languages(cityHall).contains(lang)) return answer(11, inst.lang);
        inst.idMun = cityHall.get("id").getAsInt();
        inst.lang = lang;
        inst.noti = Boolean.parseBoolean(strOf(body.get("Noti")));
        return configuration(inst, cityHall, lang);
    }

    /** InitializationConfigResponse: the whole configuration of a city hall (insert mode). */
    private JsonObject configuration(Installation inst, JsonObject cityHall, String lang) {
        JsonObject answer = answer(0, lang);
        answer.addProperty("urlnoti", domainUrl + "/avisos");
        answer.addProperty("noti", inst.noti ? 1 : 0);
        addParams(answer, inst, cityHall, lang, false);
        addMenus(answer, cityHall, 0, false);
        addCategoriesAndServices(answer, cityHall, 0, 0, false);
        return answer;
    }

    private JsonObject startMunicipy(Installation inst, JsonObject body) {
        JsonObject cityHall = cityHall(intOf(body.get("MunID"), -1));
        if (cityHall == null) return answer(13, inst.lang);
        JsonObject answer = answer(0, inst.lang);
        addParams(answer, inst, cityHall, inst.lang, true);
        answer.add("MunLst", cityHallRows(inst, true));
        answer.add("ProLst", provinceRows(inst, true));
        inst.dateGeo = maxDateGeo();
        addMenus(answer, cityHall, longOf(body.get("date_menu")), true);
        addCategoriesAndServices(answer, cityHall, longOf(body.get("date_cats")), longOf(body.get("date_serv")), true);
        int ver = longOf(body.get("build")) < data.getAsJsonObject("app").get("build").getAsLong() ? 2 : 0;
        if (nextVer != null) {
            ver = nextVer;
            nextVer = null;
        }
        answer.addProperty("Ver", ver);
        // 18 (nothing to update): no deltas, no new version, and the same answer as the installation's last /start
        String state = gson.toJson(answer);
        boolean same = state.equals(inst.lastStart);
        inst.lastStart = state;
        if (same && ver == 0 && isEmpty(answer, "MunLst", "ProLst", "menu", "categories", "services")) return answer(18, inst.lang);
        return answer;
    }

    private static boolean isEmpty(JsonObject answer, String... lists) {
        for (String list : lists) {
            if (answer.getAsJsonArray(list).size() > 0) return false;
        }
        return true;
    }

    private JsonObject muniChange(Installation inst, JsonObject body) {
        JsonObject cityHall = cityHall(intOf(body.get("MunID"), -1));
        if (cityHall == null) return answer(13, inst.lang);
        JsonObject answer = answer(0, inst.lang);
        addParams(answer, inst, cityHall, inst.lang, false);
        addCategoriesAndServices(answer, cityHall, longOf(body.get("date_cats")), longOf(body.get("date_serv")), true);
        return answer;
    }

    private JsonObject nAvisos(Installation inst) {
        JsonObject answer = answer(0, inst.lang);
        answer.addProperty("NAvisos", unreadNotices(inst));
        JsonObject cityHall = cityHall(inst.idMun);
        answer.addProperty("NCarrito", cityHall != null && hasCart(cityHall) ? cartLines(inst).size() : -1);
        return answer;
    }

    private JsonObject tokenPush(Installation inst, JsonObject body) {
        String token = strOf(body.get("Token"));
        if (token.isEmpty()) return answer(11, inst.lang);
        inst.pushToken = token;
        return answer(0, inst.lang);
    }

    private JsonObject cryptoKey(Installation inst) {
        if (inst.cryptoKey == null) inst.cryptoKey = randomString(24);
        JsonObject answer = answer(0, inst.lang);
        answer.addProperty("CryptoKey", encrypt(inst.cryptoKey, __DEFAULT_KEY__));
        return answer;
    }

    private JsonObject login(Installation inst, JsonObject body) {
        int idMun = intOf(body.get("MunID"), -1);
        JsonObject cityHall = cityHall(idMun);
        boolean encrypted = intOf(body.get("Encrypt"), 0) == 1;
        String numDoc = field(inst, body, "NumDoc", encrypted);
        if (cityHall == null) return answer(40, inst.lang);
        JsonObject options = cityHall.getAsJsonObject("login");
        JsonObject user = null;
        int code = 40;
        String ticket = null;
        switch (intOf(body.get("frmTL"), 0)) {
            case 1: // fingerprint login: allowed once a user logged in here and chose fingerprint
                if (inst.userLogin.containsKey(idMun) && Boolean.TRUE.equals(inst.fingerPrint.get(idMun))) code = 0;
                break;
            case 2: // report of the fingerprint choice
                inst.fingerPrint.put(idMun, intOf(body.get("Huella"), 0) == 1);
                code = 0;
                break;
            case 3: // user and password
                if (options.get("identificacionUP").getAsInt() == 1) {
                    String usuario = field(inst, body, "Usuario", encrypted);
                    String password = field(inst, body, "Password", encrypted);
                    for (JsonElement e : data.getAsJsonArray("users")) {
                        JsonObject u = e.getAsJsonObject();
                        if (u.get("usuario").getAsString().equalsIgnoreCase(usuario) && u.get("password").getAsString().equals(password)) user = u;
                    }
                }
                break;
            case 4: // identity step 1: document -> ticket
                if (options.get("identificacionID").getAsInt() == 1) {
                    JsonObject u = userWithDocument(numDoc);
                    if (u != null && u.get("tipoDoc").getAsInt() == intOf(body.get("TipoDoc"), 0)) {
                        ticket = randomString(16);
                        inst.sdkTicket = ticket;
                        inst.sdkNumDoc = numDoc;
                        code = 0;
                    }
                }
                break;
            case 5: // identity step 2: ticket of step 1
                if (options.get("identificacionID").getAsInt() == 1) {
                    if (inst.sdkTicket != null && inst.sdkTicket.equals(strOf(body.get("SDKticket"))) && inst.sdkNumDoc.equals(numDoc)) {
                        user = userWithDocument(numDoc);
                    } else {
                        code = 41;
                    }
                    inst.sdkTicket = null;
                }
                break;
            case 6: // census: document, birth date and first surname
                if (options.get("identificacionPadron").getAsInt() == 1) {
                    JsonObject u = userWithDocument(numDoc);
                    if (u != null && u.get("fechanac").getAsString().equals(strOf(body.get("Pfechanac")))
                            && u.get("apellido1").getAsString().equalsIgnoreCase(strOf(body.get("PapellidoA")).trim())) user = u;
                }
                break;
        }
        if (user != null) {
            inst.userLogin.put(idMun, user.get("usuario").getAsString());
            inst.fingerPrint.put(idMun, intOf(body.get("Huella"), 0) == 1);
            code = 0;
        }
        JsonObject answer = answer(code, inst.lang);
        answer.addProperty("SDKticket", ticket == null ? "" : ticket);
        return answer;
    }

    private String field(Installation inst, JsonObject body, String name, boolean encrypted) {
        String value = strOf(body.get(name));
        if (!encrypted || value.isEmpty()) return value;
        String plain = inst.cryptoKey == null ? null : decrypt(value, inst.cryptoKey);
        return plain == null ? "" : plain;
    }

    private JsonObject userWithDocument(String numDoc) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (!numDoc.isEmpty() && e.getAsJsonObject().get("numDoc").getAsString().equalsIgnoreCase(numDoc)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject supportRequest(Map<String, String> query) {
        if (query.containsKey("ver")) {
            nextVer = Integer.valueOf(query.get("ver"));
            return answer(0, null);
        }
        Installation inst = installations.get(intOf(new JsonPrimitive(query.getOrDefault("ID", "-1")), -1));
        if (inst != null && query.containsKey("forget")) {
            installations.remove(inst.id);
            return answer(0, null);
        }
        if (inst != null && query.containsKey("cartLine")) {
            inst.cartLines.add(query.get("cartLine"));
            return answer(0, null);
        }
        if (inst == null || !query.containsKey("notice")) return answer(12, null);
        JsonObject notice = new JsonObject();
        notice.addProperty("key", "p" + nextIdNotice++);
        notice.addProperty("text", query.get("notice"));
        inst.notices.add(notice);
        return answer(0, null);
    }

    private JsonObject answer(int code, String lang) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        JsonObject messages = data.getAsJsonObject("messages");
        answer.addProperty("msg", messages.has(String.valueOf(code)) ? text(messages.getAsJsonObject(String.valueOf(code)), lang) : "");
        return answer;
    }
    //endregion

    //region Lists (positional formats of HelpersDataBase)
    private JsonArray cityHallRows(Installation inst, boolean update) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            JsonObject c = e.getAsJsonObject();
            if (update && c.get("date").getAsLong() <= inst.dateGeo) continue;
            for (Map.Entry<String, JsonElement> name : c.getAsJsonObject("name").entrySet()) {
                JsonArray row = row(c.get("province"), c.get("id"), name.getValue(), name.getKey());
                if (update) row.add(1);
                row.add(c.get("code"));
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonArray provinceRows(Installation inst, boolean update) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (update && p.get("date").getAsLong() <= inst.dateGeo) continue;
            for (Map.Entry<String, JsonElement> name : p.getAsJsonObject("name").entrySet()) {
                JsonArray row = row(p.get("id"), name.getValue(), name.getKey());
                if (update) row.add(1);
                rows.add(row);
            }
        }
        return rows;
    }

    private long maxDateGeo() {
        long max = 0;
        for (String list : new String[]{"cityHalls", "provinces"}) {
            for (JsonElement e : data.getAsJsonArray(list)) max = Math.max(max, e.getAsJsonObject().get("date").getAsLong());
        }
        return max;
    }

    /** params, custom, login and portada; bkUsuario as pairs of every city hall for /start. */
    private void addParams(JsonObject answer, Installation inst, JsonObject cityHall, String lang, boolean start) {
        JsonObject p = cityHall.getAsJsonObject("params");
        answer.add("params", list(row(p.get("withCat"), abs(p.get("logo")), p.get("color"), new JsonPrimitive(unreadNotices(inst)),
                p.get("candado"), p.get("multiSel"), p.get("hotChange"), p.get("selOptions"), p.get("selProvincias"),
                abs(p.get("imagePortrait")), abs(p.get("imageLandscape")))));

        JsonArray custom = new JsonArray();
        if (cityHall.get("custom").isJsonObject()) {
            JsonObject values = data.getAsJsonObject("customDefaults").deepCopy();
            values.addProperty("menuMuniTexto", text(cityHall.getAsJsonObject("name"), lang));
            for (Map.Entry<String, JsonElement> e : cityHall.getAsJsonObject("custom").entrySet()) values.add(e.getKey(), e.getValue());
            for (String key : __CUSTOM_URLS__) values.add(key, abs(values.get(key)));
            JsonArray row = row(cityHall.get("id"), new JsonPrimitive(0), new JsonPrimitive(0));
            for (String key : __CUSTOM_KEYS__) row.add(values.get(key));
            custom.add(row);
        }
        answer.add("custom", custom);

        JsonObject l = cityHall.getAsJsonObject("login");
        JsonElement bkUsuario = l.get("bkUsuario");
        if (start) {
            JsonArray pairs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("cityHalls")) {
                pairs.add(row(e.getAsJsonObject().get("id"), e.getAsJsonObject().getAsJsonObject("login").get("bkUsuario")));
            }
            bkUsuario = pairs;
        }
        answer.add("login", list(row(l.get("tipoCredenciales"), l.get("identificacionUP"), l.get("identificacionID"),
                l.get("identificacionRS"), l.get("identificacionH"), l.get("btnOlvido"), l.get("btnRegistro"),
                abs(l.get("registroURL")), abs(l.get("olvidoURL")), abs(l.get("redSocURL")), l.get("login"), l.get("ayuda"),
                abs(l.get("ayudaURL")), bkUsuario, l.get("identificacionPadron"), l.get("btnHelp"), abs(l.get("helpURL")))));

        int tipo = cityHall.getAsJsonObject("portada").get("tipo").getAsInt();
        String zip = tipo == 1 ? domainUrl + "/portada/portada_" + cityHall.get("id").getAsInt() + "_" + coverId(cityHall) + ".zip" : "";
        answer.add("portada", list(row(new JsonPrimitive(tipo), new JsonPrimitive(zip), new JsonPrimitive(coverId(cityHall)))));
    }

    private void addMenus(JsonObject answer, JsonObject cityHall, long since, boolean update) {
        JsonArray menus = new JsonArray();
        JsonArray items = new JsonArray();
        for (JsonElement e : cityHall.getAsJsonArray("menus")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("date").getAsLong() <= since) continue;
            JsonArray row = row(cityHall.get("id"), m.get("id"), m.get("order"), m.get("type"), abs(m.get("icon")), abs(m.get("url")), m.get("date"));
            if (update) row.add(1);
            row.add(m.get("idNativo"));
            row.add(m.get("security"));
            row.add(m.get("plus"));
            menus.add(row);
            for (Map.Entry<String, JsonElement> title : m.getAsJsonObject("title").entrySet()) {
                items.add(row(m.get("id"), title.getValue(), title.getKey()));
            }
        }
        answer.add("menu", menus);
        answer.add("menu_items", items);
    }

    private void addCategoriesAndServices(JsonObject answer, JsonObject cityHall, long sinceCats, long sinceServ, boolean update) {
        JsonArray categories = new JsonArray();
        JsonArray catItems = new JsonArray();
        JsonArray services = new JsonArray();
        JsonArray servItems = new JsonArray();
        for (JsonElement e : cityHall.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("date").getAsLong() > sinceCats) {
                JsonArray row = row(cityHall.get("id"), c.get("id"), c.get("order"), abs(c.get("icon")), c.get("date"));
                if (update) row.add(1);
                categories.add(row);
                addTexts(catItems, c);
            }
            for (JsonElement se : c.getAsJsonArray("services")) {
                JsonObject s = se.getAsJsonObject();
                if (s.get("date").getAsLong() <= sinceServ) continue;
                JsonArray row = row(cityHall.get("id"), c.get("id"), s.get("id"), s.get("order"), s.get("security"), s.get("type"),
                        abs(s.get("icon")), abs(s.get("url")), s.get("date"));
                if (update) row.add(1);
                row.add(s.get("idNat"));
                row.add(s.get("plus"));
                services.add(row);
                addTexts(servItems, s);
            }
        }
        answer.add("categories", categories);
        answer.add("cat_items", catItems);
        answer.add("services", services);
        answer.add("serv_items", servItems);
    }

    /** [id, title, description, lang] per language. */
    private static void addTexts(JsonArray items, JsonObject o) {
        for (Map.Entry<String, JsonElement> title : o.getAsJsonObject("title").entrySet()) {
            items.add(row(o.get("id"), title.getValue(), o.getAsJsonObject("description").get(title.getKey()), title.getKey()));
        }
    }

    /** The web cover changes whenever the city hall's categories or services do. */
    private static long coverId(JsonObject cityHall) {
        long id = cityHall.getAsJsonObject("portada").get("date").getAsLong();
        for (JsonElement e : cityHall.getAsJsonArray("categories")) {
            id = Math.max(id, e.getAsJsonObject().get("date").getAsLong());
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("services")) id = Math.max(id, s.getAsJsonObject().get("date").getAsLong());
        }
        return id;
    }

    private static JsonArray row(JsonElement... values) {
        JsonArray row = new JsonArray();
        for (JsonElement value : values) row.add(value == null ? JsonNull.INSTANCE : value);
        return row;
    }

    private static JsonArray row(JsonElement a, JsonElement b, JsonElement c, String d) {
        return row(a, b, c, new JsonPrimitive(d));
    }

    private static JsonArray row(JsonElement a, JsonElement b, String c) {
        return row(a, b, new JsonPrimitive(c));
    }

    private static JsonArray list(JsonArray row) {
        JsonArray list = new JsonArray();
        list.add(row);
        return list;
    }

    /** Data URLs are relative to the domain (http://localhost/ayto). */
    private JsonPrimitive abs(JsonElement url) {
        String value = strOf(url);
        return new JsonPrimitive(value.startsWith("/") ? domainUrl + value : value);
    }
    //endregion

    //region Data helpers
    private JsonObject cityHall(int id) {
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static List<String> languages(JsonObject cityHall) {
        return new ArrayList<>(cityHall.getAsJsonObject("name").keySet());
    }

    /** (0,0) is what the app sends without a location: then the first city hall. */
    private int nearestCityHall(double lat, double lon) {
        int id = data.getAsJsonArray("cityHalls").get(0).getAsJsonObject().get("id").getAsInt();
        double best = lat == 0 && lon == 0 ? -1 : Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            JsonObject c = e.getAsJsonObject();
            double d = Math.pow(c.get("lat").getAsDouble() - lat, 2) + Math.pow(c.get("lon").getAsDouble() - lon, 2);
            if (d < best) {
                best = d;
                id = c.get("id").getAsInt();
            }
        }
        return id;
    }

    /** Notices of the installation's city hall plus those pushed to it, not yet seen on the alerts page. */
    private List<JsonObject> notices(Installation inst) {
        List<JsonObject> notices = new ArrayList<>();
        JsonObject cityHall = cityHall(inst.idMun);
        if (cityHall != null) {
            for (JsonElement e : cityHall.getAsJsonArray("avisos")) {
                JsonObject notice = new JsonObject();
                notice.addProperty("key", "m" + inst.idMun + "-" + e.getAsJsonObject().get("id").getAsInt());
                notice.add("text", e.getAsJsonObject().get("text"));
                notices.add(notice);
            }
        }
        notices.addAll(inst.notices);
        return notices;
    }

    /** Whether a menu item of the city hall opens the cart. */
    private static boolean hasCart(JsonObject cityHall) {
        for (JsonElement m : cityHall.getAsJsonArray("menus")) {
            if (strOf(m.getAsJsonObject().get("url")).contains(__CART_IN_URL__)) return true;
        }
        return false;
    }

    /** Texts of the cart lines of the installation's city hall plus those added to it. */
    private List<JsonElement> cartLines(Installation inst) {
        List<JsonElement> lines = new ArrayList<>();
        JsonObject cityHall = cityHall(inst.idMun);
        if (cityHall != null && cityHall.has("carrito")) {
            for (JsonElement e : cityHall.getAsJsonArray("carrito")) lines.add(e.getAsJsonObject().get("text"));
        }
        for (String line : inst.cartLines) lines.add(new JsonPrimitive(line));
        return lines;
    }

    private int unreadNotices(Installation inst) {
        int unread = 0;
        for (JsonObject notice : notices(inst)) {
            if (!inst.noticesRead.contains(notice.get("key").getAsString())) unread++;
        }
        return unread;
    }

    /** Text in lang, else in the first language given. */
    private static String text(JsonObject texts, String lang) {
        if (lang != null && texts.has(lang)) return texts.get(lang).getAsString();
        return texts.entrySet().iterator().next().getValue().getAsString();
    }

    private String label(String key, String lang) {
        return escape(text(data.getAsJsonObject("labels").getAsJsonObject(key), lang));
    }

    private static int intOf(JsonElement e, int fallback) {
        try {
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (Exception ex) {
            return fallback;
        }
    }

    private static long longOf(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : Long.parseLong(e.getAsString().trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    private static double doubleOf(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String strOf(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(__CHARS__.charAt(random.nextInt(__CHARS__.length())));
        return sb.toString();
    }

    private static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance(__ALGO__);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 as Android writes it (line breaks included); null when it doesn't decrypt. */
    private static String decrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance(__ALGO__);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
    //endregion

    //region Pages and files
    /**
     * Path segments of the form key:value (ia, lng, ch appended by Helpers.parseURL; c, d of
     * /scanapp) are taken as parameters; the rest names the page or file.
     */
    private void file(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Map<String, String> params = new HashMap<>();
        StringBuilder rest = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            int i = segment.indexOf(':');
            if (i > 0) params.put(segment.substring(0, i).toLowerCase(), segment.substring(i + 1));
            else rest.append('/').append(segment);
        }
        String page = rest.toString();
        String lang = params.getOrDefault("lng", "es");
        Installation inst = installations.get(intOf(params.containsKey("ia") ? new JsonPrimitive(params.get("ia")) : null, -1));

        Matcher image = Pattern.compile("/img/([A-Za-z0-9_]+?)(?:_(\\d+)x(\\d+))?\\.png").matcher(page);
        Matcher cover = Pattern.compile("/portada/portada_(\\d+)_(\\d+)\\.zip").matcher(page);
        Matcher codePage = Pattern.compile("/([a-z]{2})/codigo").matcher(page);
        Matcher document = Pattern.compile("/doc/([A-Za-z0-9_]+)\\.pdf").matcher(page);
        if (image.matches()) {
            int w = image.group(2) == null ? 64 : Integer.parseInt(image.group(2));
            int h = image.group(3) == null ? 64 : Integer.parseInt(image.group(3));
            send(exchange, 200, "image/png", png(Math.min(w, 1024), Math.min(h, 1024), image.group(1).hashCode() & 0xFFFFFF));
        } else if (document.matches()) {
            send(exchange, 200, "application/pdf", pdf(document.group(1)));
        } else if (cover.matches()) {
            JsonObject cityHall = cityHall(Integer.parseInt(cover.group(1)));
            if (cityHall == null || coverId(cityHall) != Long.parseLong(cover.group(2))) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/zip", coverZip(cityHall));
            }
        } else if (page.equals("/avisos")) {
            StringBuilder html = new StringBuilder("<ul>");
            int count = 0;
            if (inst != null) {
                for (JsonObject notice : notices(inst)) {
                    html.append(listItem(notice.get("text"), lang));
                    inst.noticesRead.add(notice.get("key").getAsString());
                    count++;
                }
            }
            html.append("</ul>");
            if (count == 0) html = new StringBuilder("<p>" + label("sinAvisos", lang) + "</p>");
            html(exchange, 200, label("avisos", lang), html.toString());
        } else if (page.contains(__CART_IN_URL__) && inst != null) {
            StringBuilder html = new StringBuilder("<ul>");
            for (JsonElement text : cartLines(inst)) html.append(listItem(text, lang));
            html(exchange, 200, label("carrito", lang), html.append("</ul>").toString());
        } else if (page.equals("/scanapp") && params.containsKey("c")) {
            JsonObject[] found = item(intOf(new JsonPrimitive(params.get("c")), -1));
            if (found == null) html(exchange, 404, label("codigoDesconocido", lang), "");
            else itemPage(exchange, found[1], lang);
        } else if (codePage.matches()) {
            html(exchange, 200, label("codigo", codePage.group(1)), "");
        } else if (page.startsWith("/app/")) {
            String name = page.substring("/app/".length());
            String body = name.equalsIgnoreCase("cargapdf") ? "<p><a href=\"" + escape(query.getOrDefault("file", "")) + "\">" + label("documento", lang) + "</a></p>" : "";
            html(exchange, 200, escape(name), body);
        } else {
            JsonObject[] found = itemWithUrl(page);
            String finish = found == null ? loginPageFinish(page) : null;
            if (found != null) {
                itemPage(exchange, found[1], lang);
            } else if (finish != null) {
                String body = "<p><a href=\"" + domainUrl + "/app/" + finish + "\">" + label("terminar", lang) + "</a></p>";
                if (finish.equals("FinAyuda")) body += "<p><a href=\"" + domainUrl + "/app/FinAyuda?help=0\">" + label("noMostrar", lang) + "</a></p>";
                html(exchange, 200, escape(finish), body);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Page of a service or menu item: its texts, plus links to the /app/ URLs the app watches for. */
    private void itemPage(HttpExchange exchange, JsonObject item, String lang) throws IOException {
        String body = item.has("description") ? "<p>" + escape(text(item.getAsJsonObject("description"), lang)) + "</p>" : "";
        body += "<p><a href=\"" + domainUrl + "/app/login\">" + label("identificarse", lang) + "</a></p>"
                + "<p><a href=\"" + domainUrl + "/app/logout\">" + label("salir", lang) + "</a></p>";
        if (strOf(item.get("plus")).contains("1")) body += "<p><a href=\"" + domainUrl + "/app/CamaraQR\">" + label("escanear", lang) + "</a></p>";
        html(exchange, 200, escape(text(item.getAsJsonObject("title"), lang)), body);
    }

    /** {city hall, item} of the menu or service with this id. */
    private JsonObject[] item(int id) {
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement m : c.getAsJsonArray("menus")) {
                if (m.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{c, m.getAsJsonObject()};
            }
            for (JsonElement cat : c.getAsJsonArray("categories")) {
                for (JsonElement s : cat.getAsJsonObject().getAsJsonArray("services")) {
                    if (s.getAsJsonObject().get("id").getAsInt() == id) return new JsonObject[]{c, s.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private JsonObject[] itemWithUrl(String page) {
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            JsonObject c = e.getAsJsonObject();
            List<JsonElement> items = new ArrayList<>();
            c.getAsJsonArray("menus").forEach(items::add);
            for (JsonElement cat : c.getAsJsonArray("categories")) cat.getAsJsonObject().getAsJsonArray("services").forEach(items::add);
            for (JsonElement item : items) {
                if (!page.isEmpty() && strOf(item.getAsJsonObject().get("url")).equals(page)) return new JsonObject[]{c, item.getAsJsonObject()};
            }
        }
        return null;
    }

    /** The /app/ page a login-option page of the data ends on (TypeCheckURL). */
    private String loginPageFinish(String page) {
        Map<String, String> finish = new LinkedHashMap<>();
        finish.put("registroURL", "FinRegistro");
        finish.put("olvidoURL", "FinOlvido");
        finish.put("redSocURL", "FinSocialnet");
        finish.put("ayudaURL", "FinAyuda");
        finish.put("helpURL", "FinAyuda");
        for (JsonElement e : data.getAsJsonArray("cityHalls")) {
            JsonObject login = e.getAsJsonObject().getAsJsonObject("login");
            for (Map.Entry<String, String> f : finish.entrySet()) {
                if (!page.isEmpty() && strOf(login.get(f.getKey())).equals(page)) return f.getValue();
            }
        }
        return null;
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A list row of a text given in each language, or as plain text. */
    private static String listItem(JsonElement text, String lang) {
        return "<li>" + escape(text.isJsonObject() ? text(text.getAsJsonObject(), lang) : text.getAsString()) + "</li>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The web cover: index_&lt;lang&gt;.htm per language, linking categories (c:id) and services (s:id). */
    private byte[] coverZip(JsonObject cityHall) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lang : languages(cityHall)) {
                StringBuilder body = new StringBuilder("<p id=\"app\"></p>");
                for (JsonElement e : cityHall.getAsJsonArray("categories")) {
                    JsonObject c = e.getAsJsonObject();
                    body.append("<h2><a href=\"c:").append(c.get("id").getAsInt()).append("\">").append(escape(text(c.getAsJsonObject("title"), lang))).append("</a></h2><ul>");
                    for (JsonElement s : c.getAsJsonArray("services")) {
                        JsonObject service = s.getAsJsonObject();
                        body.append("<li><a href=\"s:").append(service.get("id").getAsInt()).append("\">").append(escape(text(service.getAsJsonObject("title"), lang))).append("</a></li>");
                    }
                    body.append("</ul>");
                }
                body.append("<script>function appToWeb_Portada(idApp){document.getElementById('app').textContent=idApp;}"
                        + "function appINI(idApp,lat,lon){document.getElementById('app').textContent=idApp+' '+lat+','+lon;}</script>");
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(text(cityHall.getAsJsonObject("name"), lang))
                        + "</title></head><body><h1>" + escape(text(cityHall.getAsJsonObject("name"), lang)) + "</h1>" + body + "</body></html>";
                zip.putNextEntry(new ZipEntry("index_" + lang + ".htm"));
                zip.write(html.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF whose page shows the document's name. */
    private static byte[] pdf(String name) {
        String content = "BT /F1 24 Tf 72 720 Td (" + name + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A plain RGB PNG of one colour. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            byte[] line = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                line[1 + x * 3] = (byte) (rgb >> 16);
                line[2 + x * 3] = (byte) (rgb >> 8);
                line[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) deflater.write(line);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) {
        int n = content.length;
        out.write(n >> 24);
        out.write(n >> 16);
        out.write(n >> 8);
        out.write(n);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(content, 0, n);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        long c = crc.getValue();
        out.write((int) (c >> 24));
        out.write((int) (c >> 16));
        out.write((int) (c >> 8));
        out.write((int) c);
    }
    //endregion
}
