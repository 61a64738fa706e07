// Stand-in for the app's backend server (the hosts of Config.CONNECTION_POOL and
// CONNECTION_POOL_BN: the /api/, /price-proxy/ and backup /5/ paths and the image files) and for
// the auction site's /api/auction/ endpoint. Runs in-process on a loopback port; state is in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;

public final class StubServer {

    private static StubServer running;

    /** Starts a fresh server (stopping one already running) and returns its base URL, e.g. "http://127.0.0.1:PORT". */
    public static synchronized String start() throws IOException {
        // A restart drops every user, token, upload, share and export, because all of them live
        // only in memory.
        stop();
        // The path is resolved against the working directory, so the process has to start from the
        // project root.
        running = new StubServer(Path.of("stubs/server/catalog.json"));
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.threads.shutdownNow();
            running = null;
        }
    }

    // JSON helpers, shared with Catalog

    interface Handler {
        JsonObject handle(Req r);
    }

    /** A logical refusal: answered with HTTP 200 and success 0. */
    static final class Fail extends RuntimeException {
        final JsonObject reply;

        Fail(String message, Object... extra) {
            super(message);
            reply = add(obj("success", 0, "error", message, "message", message), extra);
        }
    }

    static Fail fail(String message) {
        return new Fail(message);
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(json(x)));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject add(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonObject obj(Object... kv) {
        return add(new JsonObject(), kv);
    }

    static JsonObject ok(Object... kv) {
        return add(obj("success", 1), kv);
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static long lng(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    /** A request body with typed, checked access to its fields. */
    static final class Req {
        final JsonObject b;

        Req(JsonObject b) {
            this.b = b;
        }

        boolean has(String k) {
            return b.has(k) && !b.get(k).isJsonNull();
        }

        String str(String k) {
            String v = str(k, "");
            if (v.isEmpty()) throw fail("Field '" + k + "' is required");
            return v;
        }

        String str(String k, String def) {
            return has(k) ? b.get(k).getAsString() : def;
        }

        long lng(String k) {
            if (!has(k)) throw fail("Field '" + k + "' is required");
            try {
                return b.get(k).getAsLong();
            } catch (RuntimeException e) {
                throw fail("Field '" + k + "' must be a number");
            }
        }

        long lng(String k, long def) {
            return has(k) ? lng(k) : def;
        }

        boolean flag(String k) {
            if (!has(k)) return false;
            JsonPrimitive p = b.getAsJsonPrimitive(k);
            return p.isBoolean() ? p.getAsBoolean() : p.getAsDouble() != 0;
        }

        JsonArray arr(String k) {
            if (!has(k) || !b.get(k).isJsonArray()) throw fail("Field '" + k + "' is required");
            return b.getAsJsonArray(k);
        }

        JsonObject obj(String k) {
            if (!has(k) || !b.get(k).isJsonObject()) throw fail("Field '" + k + "' is required");
            return b.getAsJsonObject(k);
        }

        String phone() {
            return str("phone_id", str("user_id_str", ""));
        }
    }

    // State

    static final String IMAGE_NOT_FOUND = "Image file not found.";
    static final String[] FLAG_TITLES = {"flag_collection", "flag_want", "flag_sell", "flag_exchange", "flag_neednot"};
    static final String[] FLAG_NAMES = {"Collection", "Wishlist", "For sale", "Exchange", "Not needed"};
    static final Set<String> ENVELOPE = Set.of("os", "app", "version", "token", "lang_code", "phone_model", "phone_id", "user_id_str");

    static final class Snapshot {
        final List<JsonObject> coins = new ArrayList<>();
        JsonArray flags = fixedFlags(), ratings = new JsonArray(), collections = new JsonArray();
    }

    static final class User {
        final long id;
        final String name, email, password;
        String master, masterModel;
        JsonObject backup;
        Snapshot saved = new Snapshot(), pending;

        User(long id, String name, String email, String password) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.password = password;
        }
    }

    static final class Recognition {
        final long id;
        final int rgb;
        final String upload1, upload2;
        long subject;
        List<Catalog.Type> ranking;
        int shown;

        Recognition(long id, int rgb, String upload1, String upload2) {
            this.id = id;
            this.rgb = rgb;
            this.upload1 = upload1;
            this.upload2 = upload2;
        }
    }

    record Share(JsonObject reply, List<JsonObject> coins) {}

    static final class Export {
        final long user, subject;
        final String format;
        final byte[] file;
        String status = "ready";

        Export(long user, long subject, String format, byte[] file) {
            this.user = user;
            this.subject = subject;
            this.format = format;
            this.file = file;
        }
    }

    final HttpServer http;
    final ExecutorService threads = Executors.newCachedThreadPool();
    final String base;
    final Catalog cat;
    final Map<String, Handler> routes = new HashMap<>();
    long seq = 1000;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Long, User> users = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String> deviceTokens = new HashMap<>();
    final Set<String> revoked = new HashSet<>();
    final Set<String> translating = new HashSet<>();
    final Map<Long, Recognition> recognitions = new HashMap<>();
    final Map<String, Share> shares = new HashMap<>();
    final Map<String, User> statSharers = new HashMap<>();
    final Map<String, Set<Long>> subscribed = new HashMap<>(), muted = new HashMap<>(), seen = new HashMap<>();
    final Map<String, String> pushTokens = new HashMap<>();
    final Map<String, Long> auctionTokens = new HashMap<>();
    final Map<Long, Export> exports = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>(), corrections = new ArrayList<>(), translationRatings = new ArrayList<>();

    private StubServer(Path data) throws IOException {
        // Port 0 lets the system pick a free loopback port, and the base URL is built from the
        // port it picked.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        cat = new Catalog(JsonParser.parseString(Files.readString(data)).getAsJsonObject(), base);
        route("/api/mobile_classification/", this::recognition);
        route("/api/mobile_confirmation/", r -> ok());
        route("/api/mobile_version/", cat::version);
        route("/api/mobile_auth/", this::auth);
        route("/api/mobile_register/", this::register);
        route("/api/mobile_forgot_password/", this::forgotPassword);
        route("/api/mobile_countries/", cat::countries);
        route("/api/mobile_currencies/", cat::currencies);
        route("/api/mobile_cointypes/", cat::cointypes);
        route("/api/mobile_mixed_cointypes/", cat::mixed);
        route("/api/mobile_cointype_info/", cat::cointypeInfo);
        route("/api/mobile_series_themes/", cat::seriesThemes);
        route("/api/mobile_smart_search/", cat::search);
        route("/price-proxy/api/get_cointype_lots_limit/", cat::lots);
        route("/price-proxy/api/mark_wrong_cointype_lot/", cat::wrongLot);
        route("/price-proxy/api/get_exchange_rate/", cat::rates);
        route("/api/mobile_get_info/", cat::getInfo);
        route("/api/auction/", cat::auctionInfo);
        route("/api/mobile_get_status/", this::getStatus);
        route("/api/mobile_set_master/", this::setMaster);
        route("/api/mobile_send_feedback/", r -> store(feedback, r, "message"));
        route("/api/mobile_suggest_correction/", r -> store(corrections, r, "message"));
        route("/api/mobile_create_sharelink/", this::createShare);
        route("/api/mobile_link_save_images/", r -> ok("new_urls", saveSides(r, r.obj("coin"))));
        route("/api/mobile_get_sharelink/", this::getShare);
        route("/api/mobile_get_collection_by_link/", this::collectionByLink);
        route("/api/mobile_get_maktun_auth_token/", this::auctionToken);
        route("/api/mobile_get_channels/", this::channels);
        route("/api/mobile_get_channel_coins/", this::channelCoins);
        route("/api/mobile_channel_subscribe/", this::subscribe);
        route("/api/mobile_channel_unsubscribe/", this::unsubscribe);
        route("/api/mobile_channel_mute/", this::mute);
        route("/api/mobile_channel_coin_showed/", this::coinShowed);
        route("/api/mobile_count_new_coins_in_channels/", this::countNewCoins);
        route("/api/mobile_push_register/", this::pushRegister);
        route("/api/mobile_export_to_file/", this::exportToFile);
        route("/api/mobile_get_export_status/", this::exportStatus);
        route("/api/mobile_acknowledge_purchase/", this::purchase);
        route("/api/mobile_verify_purchase/", this::purchase);
        route("/api/mobile_request_translate/", r -> {
            Catalog.Type t = cat.type(r.lng("subject_id"), r.lng("cointype"));
            String key = t.subject() + "_" + t.id() + "_" + r.str("lang_code", "");
            // The first request queues the translation; a later one makes it and keeps it for the
            // card. No translator runs here: the stand-in marks the original with the language.
            if (translating.add(key)) throw fail("translate later");
            String text = cat.translations.computeIfAbsent(key, k -> "[" + r.str("lang_code", "") + "] " + t.detail("description"));
            return ok("subject_id", t.subject(), "translated_description", text);
        });
        route("/api/mobile_rate_translate/", this::rateTranslate);
        route("/api/mobile_get_changes/5/", this::getChanges);
        route("/api/mobile_coins_backup_batch/5/", this::backupBatch);
        route("/api/mobile_coin_save_images/5/", this::backupSaveImages);
        route("/api/mobile_coins_backup_finish/5/", this::backupFinish);
        route("/api/mobile_coins_restore_new/5/", this::restore);
        http.createContext("/", this::exchange);
        http.setExecutor(threads);
        http.start();
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Handler h = routes.get(path);
            if (h == null) {
                byte[] body;
                // Downloads and handlers both run under this lock, so the cached thread pool never
                // lets two requests change the maps at once.
                synchronized (this) {
                    body = "GET".equals(ex.getRequestMethod()) ? download(path) : null;
                }
                // The content type is chosen from the path alone, and any other name is sent as
                // image/jpeg.
                String type = path.startsWith("/stat/") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : path.endsWith(".csv") ? "text/csv; charset=utf-8"
                        : path.endsWith(".xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "image/jpeg";
                send(ex, body == null ? 404 : 200, body == null ? "text/plain" : type, body == null ? "Not found".getBytes() : body);
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = h.handle(request(text));
                } catch (Fail f) {
                    reply = f.reply;
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Req request(String text) {
        JsonElement body;
        try {
            // A blank body counts as an empty object, so routes that need no fields still answer.
            body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        } catch (JsonParseException e) {
            throw fail("Request body is not JSON");
        }
        if (!body.isJsonObject()) throw fail("Request body must be a JSON object");
        Req r = new Req(body.getAsJsonObject());
        // A replaced token is refused on every route, even on the routes that need no sign-in.
        if (revoked.contains(r.str("token", ""))) throw new Fail("Your session has ended, please sign in again", "authenticated", 0);
        return r;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    // Images: generated solid-colour PNGs, uploaded files and export files

    private byte[] download(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/")) return files.get(name);
        if (path.startsWith("/stat/")) return statsPage(name);
        if (path.startsWith("/export/")) {
            Export e = exports.get(Long.parseLong("0" + name.replaceAll("\\D", "")));
            return e == null || "canceled".equals(e.status) ? null : e.file;
        }
        String[] p = name.replace(".png", "").split("_");
        // Coin type pictures are generated here as solid squares of the type's colour, with side 2
        // drawn darker, and they are never stored.
        if (path.startsWith("/img/ct/") && name.matches("\\d+_\\d+_[12]\\.png")) {
            Catalog.Type t = cat.find(Long.parseLong(p[0]), Long.parseLong(p[1]));
            return t == null ? null : png("1".equals(p[2]) ? t.rgb() : Catalog.side2(t.rgb()));
        }
        if (path.startsWith("/img/ch/") && name.matches("\\d+\\.png")) {
            JsonObject ch = channelOrNull(Long.parseLong(p[0]));
            return ch == null ? null : png(Integer.parseInt(ch.get("color").getAsString().substring(1), 16));
        }
        return null;
    }

    static byte[] png(int rgb) {
        int size = 96;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            // Each row starts with filter byte 0 (none) and then holds 96 RGB pixels, so the
            // deflated stream is 96 rows of 289 bytes.
            for (int y = 0; y < size; y++) z.write(row);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // The IHDR holds width, height, bit depth 8 and colour type 2 (truecolour); its last three
        // bytes are left zero, meaning the standard compression, filter and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw fail("Image is not valid base64");
        }
    }

    String saveFile(byte[] bytes) {
        // The name comes from the shared sequence, and it gets .png only when bytes 1 and 2 read
        // "PN"; anything else is taken to be JPEG.
        String name = ++seq + (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        files.put(name, bytes);
        return base + "/files/" + name;
    }

    boolean stored(String url) {
        return url.contains("/files/") && files.containsKey(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Stores the sides sent as side1_img/side2_img; returns both URLs ("" for a side without a photo). */
    JsonArray saveSides(Req r, JsonObject coin) {
        JsonArray urls = new JsonArray();
        for (int side = 1; side <= 2; side++) {
            String src = str(coin, "side" + side + "_src");
            // A newly sent image wins. Otherwise an existing src is kept only when it points at a
            // file held here, and if neither applies the side is "".
            urls.add(r.has("side" + side + "_img") ? saveFile(decode(r.str("side" + side + "_img"))) : stored(src) ? src : "");
        }
        return urls;
    }

    boolean photosMissing(JsonObject coin) {
        for (int side = 1; side <= 2; side++) {
            // A side counts as missing when the coin has a local photo (uri) but its src does not
            // name a file held here.
            if (!str(coin, "side" + side + "_uri").isEmpty() && !stored(str(coin, "side" + side + "_src"))) return true;
        }
        return false;
    }

    static int meanColour(byte[] bytes) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) throw fail("The photo could not be decoded");
        long r = 0, g = 0, b = 0, n = 0;
        // The image is sampled at about 200 points along its longer side, so a 1000-pixel-wide
        // photo is read every 5th pixel in both directions.
        int step = Math.max(1, Math.max(img.getWidth(), img.getHeight()) / 200);
        for (int y = 0; y < img.getHeight(); y += step) {
            for (int x = 0; x < img.getWidth(); x += step, n++) {
                int p = img.getRGB(x, y);
                r += p >> 16 & 255;
                g += p >> 8 & 255;
                b += p & 255;
            }
        }
        return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }

    // Commands 1, 9 and 11: recognition

    JsonObject recognition(Req r) {
        long subject = r.lng("subject_id", 1);
        Recognition rec;
        if (r.has("images")) {
            JsonArray images = r.arr("images");
            if (images.isEmpty()) throw fail("Field 'images' is required");
            byte[] side1 = decode(images.get(0).getAsString());
            rec = new Recognition(++seq, meanColour(side1), saveFile(side1), images.size() > 1 ? saveFile(decode(images.get(1).getAsString())) : "");
            recognitions.put(rec.id, rec);
        } else {
            rec = recognitions.get(r.lng("result_id"));
            if (rec == null) throw fail("Recognition result " + r.lng("result_id") + " not found");
        }
        // With more_coins and the same subject, the stored ranking continues five at a time;
        // anything else ranks again from the first type.
        if (!r.flag("more_coins") || rec.subject != subject) {
            rec.subject = subject;
            rec.ranking = cat.rank(subject, rec.rgb);
            rec.shown = 0;
        }
        JsonArray coins = new JsonArray();
        for (int i = rec.shown; i < Math.min(rec.ranking.size(), rec.shown + 5); i++) {
            Catalog.Type t = rec.ranking.get(i);
            // Distance 0 gives 100.0, and each 4.41 of distance costs one point, so 44.1 gives
            // 90.0 and the farthest colours, about 441.7 apart, give about 0.
            coins.add(obj("index", List.of(i), "percent", String.format(Locale.ROOT, "%.1f", 100 - Catalog.distance(rec.rgb, t.rgb()) / 4.41),
                    "catalog_cointype", t.json(), "example1_url", t.json().get("example1_url"), "example2_url", t.json().get("example2_url")));
        }
        rec.shown += coins.size();
        // unrecognized_id is always 0 here, and each upload's top5 is always empty.
        return ok("subject_id", subject, "mobile_result_id", rec.id, "unrecognized_id", 0, "coins", coins, "classify", List.of(
                obj("recognition_id", ++seq, "upload_url", rec.upload1, "top5", new JsonArray()),
                obj("recognition_id", ++seq, "upload_url", rec.upload2, "top5", new JsonArray())));
    }

    // Commands 4, 10, 15, 13 and 14: users and phone status

    static String hash(String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    User user(Req r) {
        Long id = tokens.get(r.str("token", ""));
        return id == null ? null : users.get(id);
    }

    User needUser(Req r) {
        User u = user(r);
        if (u == null) throw fail("Please sign in first");
        return u;
    }

    JsonObject status(User u, String phone) {
        // The first device to ask about a user becomes its master, until setMaster or a backup
        // finish moves it.
        if (u.master == null) u.master = phone;
        return obj("phone_status", phone.equals(u.master) ? "master" : "slave",
                "master", obj("phone_id", u.master, "phone_model", u.masterModel == null ? "" : u.masterModel),
                "backup", u.backup, "exist_changes", false, "tariff_id", 1, "tariff_expired", 0, "tariff_pro12", false,
                "images_limit", cat.data.get("images_limit"));
    }

    /** Issues a token for this device; the token the device held before is no longer accepted. */
    JsonObject signedIn(User u, Req r) {
        String phone = r.phone(), token = UUID.randomUUID().toString().replace("-", "");
        // Each user and device pair holds one token, so signing in again on the same phone revokes
        // the token it held before.
        String old = deviceTokens.put(u.id + "/" + phone, token);
        if (old != null) {
            tokens.remove(old);
            revoked.add(old);
        }
        tokens.put(token, u.id);
        if (u.master == null) u.masterModel = r.str("phone_model", "");
        return ok("token", token, "name", u.name, "auth_type", "email", "email", u.email, "user_id", u.id, "phone_status", status(u, phone));
    }

    JsonObject register(Req r) {
        String name = r.str("name"), email = r.str("email").trim(), password = r.str("password");
        if (byEmail(email) != null) throw fail("This e-mail is already registered");
        User u = new User(++seq, name, email, hash(password));
        users.put(u.id, u);
        return signedIn(u, r);
    }

    JsonObject auth(Req r) {
        // Firebase sign-in is always refused here, so only e-mail and password accounts exist.
        if (r.has("firebase_token")) throw fail("This sign-in service is not available, please sign in with e-mail and password");
        User u = byEmail(r.str("login").trim());
        if (u == null || !u.password.equals(hash(r.str("password")))) throw fail("Wrong login or password");
        return signedIn(u, r);
    }

    JsonObject forgotPassword(Req r) {
        // No mail is sent; the route only checks that the e-mail belongs to a user.
        if (byEmail(r.str("email").trim()) == null) throw fail("No user with this e-mail");
        return ok();
    }

    JsonObject getStatus(Req r) {
        User u = needUser(r);
        return merge(ok("user_id", u.id), status(u, r.phone()));
    }

    JsonObject setMaster(Req r) {
        User u = needUser(r);
        u.master = r.phone();
        u.masterModel = r.str("phone_model", "");
        return merge(ok(), status(u, u.master));
    }

    // Backup and restore (BackupRestoreService, version 5)

    static JsonArray fixedFlags() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < FLAG_TITLES.length; i++) a.add(obj("id", i + 1, "fixed", true, "title", FLAG_TITLES[i]));
        return a;
    }

    JsonObject getChanges(Req r) {
        needUser(r);
        r.lng("backup_id");
        // backup_id must be a number, but it is otherwise ignored, and no changes are ever
        // reported.
        return ok("changes", new JsonArray(), "cointypes", new JsonArray(), "total", 0);
    }

    JsonObject backupBatch(Req r) {
        User u = needUser(r);
        JsonArray coins = r.arr("coins");
        // A batch marked started opens a new pending snapshot with its flags and collections, and
        // later batches add coins to it. A coin whose id is already there replaces the earlier
        // one.
        if (r.flag("started")) {
            u.pending = new Snapshot();
            u.pending.flags = r.arr("flags");
            u.pending.collections = r.arr("collections");
            if (r.has("userrating")) u.pending.ratings = r.arr("userrating");
        }
        if (u.pending == null) throw fail("The backup was not started");
        JsonArray errors = new JsonArray();
        for (JsonElement e : coins) {
            JsonObject coin = e.getAsJsonObject();
            u.pending.coins.removeIf(c -> lng(c, "id") == lng(coin, "id"));
            u.pending.coins.add(coin);
            errors.add(photosMissing(coin) ? IMAGE_NOT_FOUND : "");
        }
        return ok("errors", errors);
    }

    JsonObject backupSaveImages(Req r) {
        User u = needUser(r);
        JsonObject coin = r.obj("coin");
        JsonArray urls = saveSides(r, coin);
        if (u.pending != null) {
            for (JsonObject c : u.pending.coins) {
                if (lng(c, "id") == lng(coin, "id")) {
                    c.add("side1_src", urls.get(0));
                    c.add("side2_src", urls.get(1));
                }
            }
        }
        return ok("new_urls", urls);
    }

    static int amount(JsonObject coin) {
        return lng(coin, "amount") > 0 ? (int) lng(coin, "amount") : 1;
    }

    JsonObject backupFinish(Req r) {
        User u = needUser(r);
        // Finishing with no batch saves an empty snapshot, which wipes the earlier backup's coins.
        u.saved = u.pending != null ? u.pending : new Snapshot();
        u.pending = null;
        int[] perFlag = new int[6];
        int total = 0;
        long changed = 0;
        for (JsonObject c : u.saved.coins) {
            long flag = lng(c, "flag_id");
            // Flags 1 to 5 are counted by amount, where a missing or non-positive amount counts as
            // 1. Other flag ids still add to the total.
            if (flag >= 1 && flag <= 5) perFlag[(int) flag] += amount(c);
            total += amount(c);
            changed = Math.max(changed, lng(c, "changed"));
        }
        JsonObject stat = obj("total", total, "flag_collection", perFlag[1], "flag_want", perFlag[2], "flag_sell", perFlag[3],
                "flag_exchange", perFlag[4], "flag_neednot", perFlag[5], "changed", changed);
        // Finishing a backup also makes the sending device the master.
        u.master = r.phone();
        u.masterModel = r.str("phone_model", "");
        u.backup = obj("id", ++seq, "phone_id", u.master, "phone_model", u.masterModel, "created", System.currentTimeMillis(), "stat", stat);
        return merge(ok(), status(u, u.master));
    }

    JsonObject restore(Req r) {
        User u = needUser(r);
        if (u.backup == null) throw fail("There is no backup to restore");
        long after = r.lng("coin_id_start");
        JsonArray coins = new JsonArray(), cointypes = new JsonArray();
        // Restore pages by coin id: it takes the ids above coin_id_start in ascending order, 50 by
        // default. The local uris are blanked so the receiving device only gets the stored URLs.
        u.saved.coins.stream().filter(c -> lng(c, "id") > after).sorted(Comparator.comparingLong(c -> lng(c, "id")))
                .limit(r.lng("limit_count", 50)).forEach(c -> {
                    JsonObject coin = c.deepCopy();
                    add(coin, "side1_uri", "", "side2_uri", "", "side1_src", str(c, "side1_src"), "side2_src", str(c, "side2_src"));
                    coins.add(coin);
                    Catalog.Type t = cat.find(c.has("subject_id") ? lng(c, "subject_id") : 1, lng(c, "cointype_id"));
                    cointypes.add(t == null ? JsonNull.INSTANCE : t.json());
                });
        return ok("coins", coins, "cointypes", cointypes, "flags", u.saved.flags, "collections", u.saved.collections, "total", u.saved.coins.size());
    }

    // Commands 19, 20 and 34: share links

    JsonObject flag(long id, String collection) {
        // Ids 1 to 5 are the fixed flags and 103 is a named personal collection; any other id is
        // refused.
        if (id >= 1 && id <= 5) return obj("id", id, "fixed", true, "title", FLAG_TITLES[(int) id - 1]);
        if (id == 103) return obj("id", id, "fixed", false, "title", collection);
        throw fail("Unknown flag " + id);
    }

    JsonObject createShare(Req r) {
        String type = r.str("type");
        long s = r.lng("subject_id");
        JsonObject reply = obj("type", type, "subject_id", s);
        List<JsonObject> coins = new ArrayList<>();
        switch (type) {
            case "tsl_ct2photo" -> add(reply, "cointype_id", cat.type(s, r.lng("cointype_id")).id(),
                    "image1", r.b.get("image1"), "image2", r.b.get("image2"));
            case "tsl_coins" -> {
                add(reply, "cointype_id", cat.type(s, r.lng("cointype_id")).id(), "coins", r.arr("coins"));
                r.arr("coins").forEach(c -> coins.add(c.getAsJsonObject()));
            }
            case "tsl_collection" -> {
                add(reply, "flag", flag(r.lng("flag_id"), r.str("collection", "")));
                if (r.has("collection")) add(reply, "collection", r.str("collection"));
                long country = r.lng("country", 0);
                if (country != 0) reply.add("country", cat.row("countries", s, country));
                if (country != 0 && r.has("nominal")) reply.add("nominal", cat.nominal(s, country, r.str("nominal"), r.lng("currency")));
                r.arr("coins").forEach(c -> coins.add(c.getAsJsonObject()));
            }
            case "tsl_statistic" -> {
                r.lng("stat_type");
                r.b.entrySet().stream().filter(e -> !ENVELOPE.contains(e.getKey())).forEach(e -> reply.add(e.getKey(), e.getValue()));
            }
            default -> throw fail("Unknown link type " + type);
        }
        String id = Long.toString(++seq);
        JsonObject out = ok("type", type, "id", id);
        if (type.equals("tsl_coins") || type.equals("tsl_collection")) {
            out.add("errors", json(coins.stream().map(c -> photosMissing(c) ? IMAGE_NOT_FOUND : "").toList()));
        }
        // The sharer's local file names mean nothing to the receiver.
        coins.replaceAll(c -> add(c.deepCopy(), "side1_uri", "", "side2_uri", ""));
        if (reply.has("coins")) reply.add("coins", json(coins));
        // Only a statistic with a positive stat_type gets a page URL, and that page is built later
        // from the sharer's backup at the time it is opened.
        if (type.equals("tsl_statistic") && lng(reply, "stat_type") > 0) {
            User sharer = needUser(r);
            if (sharer.backup == null) throw fail("Make a backup first: the statistic is made from the backed-up collection");
            reply.addProperty("url", base + "/stat/" + id);
            statSharers.put(id, sharer);
        }
        shares.put(id, new Share(reply, coins));
        return out;
    }

    /** Blocks of a shared detailed statistic: the is_dist_* key, the export column it counts by, its heading. */
    static final String[][] STAT_BLOCKS = {{"years", "year", "Years"}, {"qualities", "quality", "Qualities"},
            {"compositions", "composition", "Compositions"}, {"distributions", "distribution", "Distributions"},
            {"currencies", "currency", "Currencies"}, {"collections", "private_collections", "Collections"}};

    /**
     * The page of a shared detailed statistic, from the sharer's backed-up coins of its subject: the
     * collection (stat_type 1 and 3) or the coins in personal collections (2); stat_type 3 counts
     * them by series, and each ticked is_dist_* block adds its table.
     */
    byte[] statsPage(String id) {
        if (!statSharers.containsKey(id)) return null;
        User u = statSharers.get(id);
        JsonObject shared = shares.get(id).reply;
        long s = lng(shared, "subject_id"), type = lng(shared, "stat_type");
        // Coins without a subject_id count as subject 1. Types 1 and 3 take the flag 1 coins, and
        // type 2 takes the coins with at least one personal collection.
        List<JsonObject> coins = u.saved.coins.stream().filter(c -> (c.has("subject_id") ? lng(c, "subject_id") : 1) == s)
                .filter(c -> type == 2 ? c.has("collection_ids") && !c.getAsJsonArray("collection_ids").isEmpty() : lng(c, "flag_id") == 1)
                .toList();
        StringBuilder html = new StringBuilder("<html><body><h1>Statistics</h1>");
        if (type == 3) statTable(html, "Series", "series", coins, u);
        for (String[] b : STAT_BLOCKS) if (bool(shared, "is_dist_" + b[0])) statTable(html, b[2], b[1], coins, u);
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A table of the coins' amounts by their value in an export column; a coin in several personal collections counts in each. */
    void statTable(StringBuilder html, String heading, String column, List<JsonObject> coins, User u) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject c : coins) {
            Catalog.Type t = cat.find(c.has("subject_id") ? lng(c, "subject_id") : 1, lng(c, "cointype_id"));
            // A coin in collections "A" and "B" yields the cell "A; B", which splits so the coin's
            // amount is added to both rows; an empty value is counted under "None".
            for (String value : cell(column, c, t, u.saved, false).split("; ")) counts.merge(value.isEmpty() ? "None" : value, amount(c), Integer::sum);
        }
        html.append("<h2>").append(heading).append("</h2><table>");
        counts.forEach((value, n) -> html.append("<tr><td>").append(value).append("</td><td>").append(n).append("</td></tr>"));
        html.append("</table>");
    }

    Share share(String id) {
        Share sh = shares.get(id);
        if (sh == null) throw fail("Link not found");
        return sh;
    }

    JsonObject getShare(Req r) {
        String id = r.str("id");
        return merge(ok("id", id), share(id).reply);
    }

    JsonObject collectionByLink(Req r) {
        Share sh = share(r.str("link"));
        if (!"tsl_collection".equals(str(sh.reply, "type"))) throw fail("The link is not a collection");
        long s = lng(sh.reply, "subject_id");
        Map<Long, JsonObject> unrecognized = new LinkedHashMap<>(), cointypes = new LinkedHashMap<>();
        for (JsonObject c : sh.coins) {
            Catalog.Type t = cat.find(s, lng(c, "cointype_id"));
            long un = lng(c, "unrecognized_id");
            // Coins are grouped under their catalog type or their unrecognized id, and a coin with
            // neither is dropped. Unrecognized groups come first when the page is cut.
            JsonObject group = t != null ? cointypes.computeIfAbsent(t.id(), k -> add(t.json().deepCopy(), "coins", new JsonArray()))
                    : un > 0 ? unrecognized.computeIfAbsent(un, k -> obj("id", un, "subject_id", s, "comment", "", "coins", new JsonArray())) : null;
            if (group != null) group.getAsJsonArray("coins").add(c);
        }
        List<JsonObject> groups = new ArrayList<>(unrecognized.values());
        groups.addAll(cointypes.values());
        List<JsonObject> page = Catalog.page(groups, r);
        return ok("subject_id", s, "total", groups.size(),
                "unrecognized", page.stream().filter(g -> !g.has("combined_title")).toList(),
                "cointypes", page.stream().filter(g -> g.has("combined_title")).toList());
    }

    // Commands 24 to 30: channels, kept per user when signed in, else per device

    String channelKey(Req r) {
        User u = user(r);
        // Subscriptions, mutes, seen coins and push tokens are kept under "u" plus the user id
        // when a valid token is sent, and otherwise under "p" plus the phone id.
        return u != null ? "u" + u.id : "p" + r.phone();
    }

    static Set<Long> set(Map<String, Set<Long>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    List<JsonObject> channelList() {
        return cat.data.getAsJsonArray("channels").asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    JsonObject channelOrNull(long id) {
        return channelList().stream().filter(c -> lng(c, "id") == id).findFirst().orElse(null);
    }

    JsonObject channel(long id) {
        JsonObject ch = channelOrNull(id);
        if (ch == null) throw fail("Channel " + id + " not found");
        return ch;
    }

    List<JsonObject> channelCoinList(JsonObject ch) {
        return ch.getAsJsonArray("coins").asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    int unseen(JsonObject ch, String key) {
        return (int) channelCoinList(ch).stream().filter(c -> !set(seen, key).contains(lng(c, "id"))).count();
    }

    JsonObject channelJson(JsonObject ch, String key) {
        long id = lng(ch, "id");
        return obj("id", id, "title", ch.get("title"), "url", ch.get("url"), "avatar", base + "/img/ch/" + id + ".png",
                "lang_code", ch.get("lang_code"), "count_new_coins", unseen(ch, key),
                "count_subscribers", subscribed.values().stream().filter(set -> set.contains(id)).count(),
                "muted", set(muted, key).contains(id), "subscribed", set(subscribed, key).contains(id));
    }

    JsonObject channels(Req r) {
        String key = channelKey(r);
        Map<Boolean, List<JsonObject>> parts = channelList().stream()
                .collect(Collectors.partitioningBy(ch -> set(subscribed, key).contains(lng(ch, "id"))));
        return ok("subscribed", parts.get(true).stream().map(ch -> channelJson(ch, key)).toList(),
                "favorite", parts.get(false).stream().map(ch -> channelJson(ch, key)).toList());
    }

    JsonObject channelCoins(Req r) {
        JsonObject ch = channel(r.lng("channel_id"));
        String key = channelKey(r);
        long s = lng(ch, "subject_id"), maxTime = r.lng("max_add_time", Long.MAX_VALUE);
        List<JsonObject> list = channelCoinList(ch).stream()
                .filter(c -> !r.flag("new_only") || !set(seen, key).contains(lng(c, "id")))
                .filter(c -> addTime(c) <= maxTime).sorted(Comparator.comparingLong(c -> -addTime(c))).toList();
        JsonArray coins = new JsonArray(), cointypes = new JsonArray();
        for (JsonObject c : Catalog.page(list, r)) {
            Catalog.Type t = cat.type(s, lng(c, "cointype_id"));
            coins.add(obj("id", c.get("id"), "channel_id", ch.get("id"), "cointype_id", t.id(), "title", t.title(),
                    "mintage", str(c, "mintage").isEmpty() ? t.detail("mintage") : str(c, "mintage"), "quality", c.get("quality"),
                    "composition", t.detail("composition"), "fineness", "", "weight", t.detail("weight"), "net_weight", "",
                    "diameter", t.detail("diameter"), "thickness", t.detail("thickness"), "edge", t.detail("edge"),
                    "mint", t.detail("mint"), "side1_src", t.json().get("example1_url"), "side2_src", t.json().get("example2_url"),
                    "add_time", addTime(c)));
            cointypes.add(t.json());
        }
        return ok("subject_id", s, "coins", coins, "cointypes", cointypes, "total", list.size());
    }

    long addTime(JsonObject channelCoin) {
        // A channel coin's add time is the catalog load time minus days_ago whole days, in
        // milliseconds.
        return cat.loaded - lng(channelCoin, "days_ago") * Catalog.DAY;
    }

    JsonObject subscribe(Req r) {
        String link = r.str("link");
        JsonObject ch = channelList().stream().filter(c -> str(c, "url").equals(link)).findFirst().orElseThrow(() -> fail("Channel not found"));
        set(subscribed, channelKey(r)).add(lng(ch, "id"));
        return ok();
    }

    JsonObject unsubscribe(Req r) {
        long id = lng(channel(r.lng("channel_id")), "id");
        set(subscribed, channelKey(r)).remove(id);
        set(muted, channelKey(r)).remove(id);
        return ok();
    }

    JsonObject mute(Req r) {
        long id = lng(channel(r.lng("channel_id")), "id");
        if (r.flag("mute")) set(muted, channelKey(r)).add(id);
        else set(muted, channelKey(r)).remove(id);
        return ok();
    }

    JsonObject coinShowed(Req r) {
        long id = r.lng("coin_id");
        if (channelList().stream().flatMap(ch -> channelCoinList(ch).stream()).noneMatch(c -> lng(c, "id") == id)) {
            throw fail("Channel coin " + id + " not found");
        }
        set(seen, channelKey(r)).add(id);
        return ok();
    }

    JsonObject countNewCoins(Req r) {
        String key = channelKey(r);
        return ok("count_new_coins", channelList().stream()
                .filter(ch -> set(subscribed, key).contains(lng(ch, "id")) && !set(muted, key).contains(lng(ch, "id")))
                .mapToInt(ch -> unseen(ch, key)).sum());
    }

    // Commands 31, 17/37, 43, 22 and 39/40/41

    JsonObject pushRegister(Req r) {
        String token = r.str("push_token");
        pushTokens.put(channelKey(r), token);
        return ok("push_token", token);
    }

    JsonObject store(List<JsonObject> list, Req r, String required) {
        r.str(required);
        list.add(r.b);
        return ok();
    }

    JsonObject rateTranslate(Req r) {
        long s = r.lng("subject_id");
        cat.type(s, r.lng("cointype"));
        if (!List.of("like", "dislike").contains(r.str("rate"))) throw fail("Unknown rate " + r.str("rate"));
        translationRatings.add(r.b);
        return ok("subject_id", s);
    }

    JsonObject auctionToken(Req r) {
        User u = needUser(r);
        String token = UUID.randomUUID().toString().replace("-", "");
        auctionTokens.put(token, u.id);
        return ok("maktun_auth_token", token);
    }

    JsonObject purchase(Req r) {
        needUser(r);
        r.str("purchase");
        // Every purchase is refused here after the sign-in and field checks, so no tariff ever
        // changes.
        throw fail("The purchase is not confirmed, the tariff stays free");
    }

    // Commands 32 and 36: export of the user's backed-up coins as xlsx or CSV

    static final String[] EXPORT_COLUMNS = {"title", "country", "code", "nominal", "currency", "start_year", "end_year", "year",
            "series", "themes", "composition", "mint", "weight", "diameter", "quality", "price", "amount", "collection",
            "private_collections", "comment"};

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    /** True when the export has no such filter, or the filter holds one of the values. */
    static boolean in(JsonObject export, String filter, List<JsonElement> values) {
        return !export.has(filter) || export.get(filter).isJsonNull() || export.getAsJsonArray(filter).isEmpty()
                || values.stream().anyMatch(export.getAsJsonArray(filter)::contains);
    }

    static String year(long y, boolean bc) {
        return y == 0 ? "" : bc && y < 0 ? -y + " BC" : Long.toString(y);
    }

    String cell(String column, JsonObject c, Catalog.Type t, Snapshot snap, boolean bc) {
        return switch (column) {
            case "title" -> t == null ? "Unrecognized" : t.title();
            case "year" -> year(lng(c, "year"), bc);
            case "weight", "diameter" -> c.has(column) ? str(c, column) : t == null ? "" : t.detail(column);
            case "price" -> c.has("price") ? str(c, "price") + " " + str(c, "valuta") : "";
            case "amount" -> Integer.toString(amount(c));
            // Flags 1 to 5 get fixed names, and any other flag id takes its title from the
            // backed-up flags, or "" when none matches.
            case "collection" -> lng(c, "flag_id") >= 1 && lng(c, "flag_id") <= 5 ? FLAG_NAMES[(int) lng(c, "flag_id") - 1] : snap.flags.asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(f -> lng(f, "id") == lng(c, "flag_id")).map(f -> str(f, "title")).findFirst().orElse("");
            case "private_collections" -> snap.collections.asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(col -> c.has("collection_ids") && c.getAsJsonArray("collection_ids").contains(col.get("id")))
                    .map(col -> str(col, "title")).collect(Collectors.joining("; "));
            case "quality", "mint" -> str(c, column);
            // as the app keeps it: on the type's flag-0 row
            case "comment" -> snap.coins.stream().filter(o -> lng(o, "flag_id") == 0 && lng(o, "subject_id") == lng(c, "subject_id")
                    && lng(o, "cointype_id") == lng(c, "cointype_id") && lng(o, "unrecognized_id") == lng(c, "unrecognized_id"))
                    .map(o -> str(o, "comment")).findFirst().orElse("");
            default -> t == null ? "" : switch (column) {
                case "country" -> cat.title("countries", t.country());
                case "code" -> t.json().get("km_code").getAsString();
                case "nominal" -> t.nominal();
                case "currency" -> cat.title("currencies", t.currency());
                case "start_year" -> year(t.start(), bc);
                case "end_year" -> year(t.end(), bc);
                case "series" -> cat.title("series", t.series());
                case "themes" -> cat.text(t, "themes");
                default -> t.detail(column);
            };
        };
    }

    static String csvLine(List<String> cells) {
        // A cell holding a comma, quote or newline is quoted, with inner quotes doubled, so a"b
        // becomes "a""b".
        return cells.stream().map(v -> v.matches("(?s).*[,\"\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v)
                .collect(Collectors.joining(",")) + "\n";
    }

    static byte[] xlsx(List<List<String>> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Workbook book = new Workbook(out, "Catalog", "1.0");
            Worksheet sheet = book.newWorksheet("Export");
            for (int i = 0; i < rows.size(); i++) for (int j = 0; j < rows.get(i).size(); j++) sheet.value(i, j, rows.get(i).get(j));
            book.finish();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    List<List<String>> rows(User u, long subject, JsonObject ex) {
        boolean bc = bool(ex, "is_year_bc"), photo = bool(ex, "with_photo");
        List<String> columns = new ArrayList<>();
        for (String col : EXPORT_COLUMNS) if (bool(ex, "is_" + col)) columns.add(col);
        List<String> header = new ArrayList<>(columns);
        if (photo) header.addAll(List.of("side1", "side2"));
        List<List<String>> out = new ArrayList<>(List.of(header));
        long from = lng(ex, "start_year"), to = lng(ex, "end_year");
        for (JsonObject c : u.saved.coins) {
            long s = c.has("subject_id") ? lng(c, "subject_id") : 1;
            Catalog.Type t = cat.find(s, lng(c, "cointype_id"));
            // A coin without its own year is filtered by its type's start year, and an
            // unrecognized one by 0, which only passes when no year bounds are set.
            long year = lng(c, "year") != 0 ? lng(c, "year") : t == null ? 0 : t.start();
            List<JsonElement> collections = c.has("collection_ids") ? c.getAsJsonArray("collection_ids").asList() : List.of();
            boolean keep = s == subject && (t != null || bool(ex, "unrecognized_include"))
                    && in(ex, "flag_ids", List.of(json(lng(c, "flag_id")))) && in(ex, "collection_ids", collections)
                    && (from == 0 || year >= from) && (to == 0 || year <= to)
                    && (t == null || in(ex, "country_ids", List.of(json(t.country()))) && in(ex, "nominals", List.of(json(t.nominal())))
                        && in(ex, "currency_ids", List.of(json(t.currency()))));
            if (!keep) continue;
            List<String> row = new ArrayList<>();
            for (String col : columns) row.add(cell(col, c, t, u.saved, bc));
            if (photo) row.addAll(List.of(str(c, "side1_src"), str(c, "side2_src")));
            out.add(row);
        }
        return out;
    }

    JsonObject exportToFile(Req r) {
        User u = needUser(r);
        long subject = r.lng("subject_id", 1);
        JsonObject ex = r.obj("export");
        if (u.backup == null) throw fail("Make a backup first: the export is made from the backed-up collection");
        long id = ++seq;
        List<List<String>> rows = rows(u, subject, ex);
        String format = str(ex, "format_file").equals("csv") ? "csv" : "xlsx";
        // The whole file is built during the request, so the task is ready at once and no e-mail
        // is sent.
        exports.put(id, new Export(u.id, subject, format, format.equals("csv")
                ? rows.stream().map(StubServer::csvLine).collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8) : xlsx(rows)));
        return ok("subject_id", subject, "task_id", id, "send_email", false);
    }

    JsonObject exportStatus(Req r) {
        User u = needUser(r);
        long id = r.lng("task_id");
        Export e = exports.get(id);
        if (e == null || e.user != u.id) throw fail("Export task " + id + " not found");
        if (r.flag("cancel")) e.status = "canceled";
        else if (r.flag("downloaded") && e.status.equals("ready")) e.status = "downloaded";
        JsonObject o = ok("subject_id", e.subject, "task_id", id, "status", e.status);
        if (e.status.equals("ready")) o.addProperty("url", base + "/export/" + id + "." + e.format);
        return o;
    }
}
