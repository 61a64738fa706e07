// Stand-in for the catalog side of the app's backend server: countries, currencies, coin types,
// series, themes, smart search, the colour classifier, price lots, exchange rates, version, info
// card and the auction site's info, all read from catalog.json beside this source root.
package stubserver;

import static stubserver.StubServer.add;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Catalog {

    static final long DAY = 86400000L;
    static final String[] DETAILS = {"distribution", "mint", "description", "composition", "composition_details", "edge",
            "orientation", "shape", "rim", "weight", "diameter", "thickness", "mintage", "printer", "size"};
    static final String[] SEARCH_FIELDS = {"content", "country", "title", "nominal", "currency", "composition", "series",
            "themes", "description", "km_code"};
    static final String[][] LOT_CURRENCIES = {{"usd", "usd"}, {"rub", "rub"}, {"euro", "eur"}, {"gbp", "gbp"},
            {"uah", "uah"}, {"brl", "brl"}, {"mxn", "mxn"}};

    /** A catalog coin type: its data entry, its Cointype JSON and the colour of its pictures. */
    record Type(long id, long subject, JsonObject raw, JsonObject json, int rgb) {
        long country() { return raw.get("country").getAsLong(); }
        long currency() { return raw.get("currency").getAsLong(); }
        String nominal() { return raw.get("nominal").getAsString(); }
        int start() { return raw.get("start_year").getAsInt(); }
        int end() { return raw.get("end_year").getAsInt(); }
        long series() { return raw.has("series") ? raw.get("series").getAsLong() : 0; }
        boolean theme(long id) { return raw.has("themes") && raw.getAsJsonArray("themes").contains(new com.google.gson.JsonPrimitive(id)); }
        String detail(String k) { return raw.has(k) ? raw.get(k).getAsString() : ""; }
        String title() { return json.get("combined_title").getAsString(); }
    }

    final JsonObject data;
    final String base;
    final long loaded = System.currentTimeMillis();
    final Map<String, Map<Long, JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, Type> types = new LinkedHashMap<>();
    final Set<Long> wrongLots = new HashSet<>();
    /** Descriptions translated on request, by type and language ("subject_id_language"). */
    final Map<String, String> translations = new HashMap<>();

    Catalog(JsonObject data, String base) {
        this.data = data;
        this.base = base;
        for (String name : List.of("countries", "currencies", "series", "themes")) {
            Map<Long, JsonObject> table = new LinkedHashMap<>();
            data.getAsJsonArray(name).forEach(e -> table.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject()));
            tables.put(name, table);
        }
        for (JsonElement e : data.getAsJsonArray("cointypes")) {
            JsonObject t = e.getAsJsonObject();
            long id = t.get("id").getAsLong(), s = t.get("subject_id").getAsLong();
            int sy = t.get("start_year").getAsInt(), ey = t.get("end_year").getAsInt();
            JsonObject country = tables.get("countries").get(t.get("country").getAsLong());
            String years = sy == ey ? "" + sy : sy + "-" + ey;
            JsonObject json = obj("id", id, "subject_id", s, "country", country, "title", t.get("title").getAsString(),
                    "combined_title", t.get("title").getAsString() + ", " + country.get("title").getAsString() + ", " + years,
                    "nominal", t.get("nominal").getAsString(), "formatted_nominal", Double.parseDouble(t.get("nominal").getAsString()),
                    "currency", tables.get("currencies").get(t.get("currency").getAsLong()), "start_year", sy, "end_year", ey,
                    "km_code", t.get("km_code").getAsString(), "example1_url", image(s, id, 1), "example2_url", image(s, id, 2),
                    "example_rotated", false);
            // The colour is read as hex after its first character, and it is all this server draws
            // a type's pictures from or recognises it by.
            types.put(s + "_" + id, new Type(id, s, t, json, Integer.parseInt(t.get("color").getAsString().substring(1), 16)));
        }
    }

    String image(long subject, long id, int side) {
        return base + "/img/ct/" + subject + "_" + id + "_" + side + ".png";
    }

    /**
     * Each channel is cut to three fifths, rounding down, so 0xFF8040 gives 0x994C26 for the
     * second side.
     */
    static int side2(int rgb) {
        return (rgb >> 16 & 255) * 3 / 5 << 16 | (rgb >> 8 & 255) * 3 / 5 << 8 | (rgb & 255) * 3 / 5;
    }

    Type find(long subject, long id) {
        return types.get(subject + "_" + id);
    }

    Type type(long subject, long id) {
        Type t = find(subject, id);
        if (t == null) throw fail("Coin type " + id + " not found");
        return t;
    }

    JsonObject row(String table, long subject, long id) {
        JsonObject o = tables.get(table).get(id);
        if (o == null || o.get("subject_id").getAsLong() != subject) throw fail("Unknown " + table + " id " + id);
        return o;
    }

    String title(String table, long id) {
        JsonObject o = tables.get(table).get(id);
        return o == null ? "" : o.get("title").getAsString();
    }

    Stream<Type> of(long subject) {
        return types.values().stream().filter(t -> t.subject == subject);
    }

    static JsonArray array(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> list, StubServer.Req r) {
        int from = (int) Math.min(list.size(), Math.max(0, r.lng("limit_start", 0)));
        return list.subList(from, (int) Math.min(list.size(), from + r.lng("limit_count", list.size())));
    }

    JsonObject typesPage(long subject, List<Type> list, StubServer.Req r) {
        return ok("subject_id", subject, "cointypes", array(page(list, r).stream().map(Type::json)), "total", list.size());
    }

    JsonArray countriesOf(Stream<Type> s) {
        return array(s.map(Type::country).distinct().map(id -> tables.get("countries").get(id))
                .sorted(Comparator.comparing(c -> c.get("title").getAsString())));
    }

    JsonObject info(Type t, String language) {
        JsonObject o = t.json.deepCopy();
        for (String k : DETAILS) o.addProperty(k, t.detail(k));
        o.addProperty("translated_description", translations.getOrDefault(t.subject() + "_" + t.id() + "_" + language, ""));
        o.add("nseries", t.series() == 0 ? null : obj("id", t.series(), "title", title("series", t.series())));
        JsonArray themes = new JsonArray();
        if (t.raw.has("themes")) t.raw.getAsJsonArray("themes").forEach(id -> themes.add(obj("id", id, "title", title("themes", id.getAsLong()))));
        o.add("themes", themes);
        return o;
    }

    JsonArray nominals(long subject, long country) {
        return array(of(subject).filter(t -> t.country() == country)
                .sorted(Comparator.comparing(Type::currency).thenComparing(t -> t.json.get("formatted_nominal").getAsDouble()))
                .map(t -> obj("nominal", t.nominal(), "formatted_nominal", t.json.get("formatted_nominal"), "currency", t.json.get("currency")))
                .distinct());
    }

    JsonObject nominal(long subject, long country, String nominal, long currency) {
        for (JsonElement n : nominals(subject, country)) {
            JsonObject o = n.getAsJsonObject();
            if (o.get("nominal").getAsString().equals(nominal) && o.getAsJsonObject("currency").get("id").getAsLong() == currency) return o;
        }
        throw fail("Unknown nominal " + nominal);
    }

    // Commands 5, 7, 6, 33, 8, 21 and 35

    JsonObject countries(StubServer.Req r) {
        long s = r.lng("subject_id");
        return ok("subject_id", s, "countries", array(tables.get("countries").values().stream()
                .filter(c -> c.get("subject_id").getAsLong() == s).sorted(Comparator.comparing(c -> c.get("title").getAsString()))));
    }

    JsonObject currencies(StubServer.Req r) {
        long s = r.lng("subject_id"), country = r.lng("country");
        row("countries", s, country);
        return ok("subject_id", s, "currencies", nominals(s, country));
    }

    JsonObject cointypes(StubServer.Req r) {
        long s = r.lng("subject_id");
        if (r.has("cointypes")) {
            List<Type> list = new ArrayList<>();
            r.arr("cointypes").forEach(id -> list.add(find(s, id.getAsLong())));
            list.removeIf(t -> t == null);
            return typesPage(s, list, r);
        }
        long country = r.lng("country", 0);
        Predicate<Type> p = t -> true;
        if (country != 0) {
            row("countries", s, country);
            p = p.and(t -> t.country() == country);
        }
        if (r.has("year")) {
            long y = r.lng("year");
            p = p.and(t -> t.start() <= y && y <= t.end());
        }
        String km = r.str("km_code", "").toLowerCase(Locale.ROOT);
        // The KM filter always runs, and with no km_code the empty string matches every type.
        p = p.and(t -> t.json.get("km_code").getAsString().toLowerCase(Locale.ROOT).contains(km));
        if (r.has("series")) {
            long id = row("series", s, r.lng("series")).get("id").getAsLong();
            p = p.and(t -> t.series() == id);
        }
        if (r.has("theme")) {
            long id = row("themes", s, r.lng("theme")).get("id").getAsLong();
            p = p.and(t -> t.theme(id));
        }
        if (r.has("nominal")) {
            String nominal = r.str("nominal");
            long currency = r.lng("currency");
            p = p.and(t -> t.nominal().equals(nominal) && t.currency() == currency);
        }
        return typesPage(s, of(s).filter(p).toList(), r);
    }

    JsonObject mixed(StubServer.Req r) {
        List<Type> list = new ArrayList<>();
        r.arr("cointypes").forEach(k -> list.add(types.get(k.getAsString())));
        list.removeIf(t -> t == null);
        List<Type> distinct = list.stream().distinct().toList();
        return ok("cointypes", array(page(distinct, r).stream().map(Type::json)), "total", distinct.size());
    }

    JsonObject cointypeInfo(StubServer.Req r) {
        long s = r.lng("subject_id");
        return ok("subject_id", s, "info", info(type(s, r.lng("cointype")), r.str("lang_code", "")));
    }

    JsonObject seriesThemes(StubServer.Req r) {
        long s = r.lng("subject_id");
        Predicate<Type> p;
        if (r.has("series")) {
            long id = row("series", s, r.lng("series")).get("id").getAsLong();
            p = t -> t.series() == id;
        } else if (r.has("theme")) {
            long id = row("themes", s, r.lng("theme")).get("id").getAsLong();
            p = t -> t.theme(id);
        } else {
            throw fail("Field 'series' or 'theme' is required");
        }
        if (!r.has("country") && !r.flag("all_countries")) return ok("subject_id", s, "countries", countriesOf(of(s).filter(p)));
        if (r.has("country")) {
            long country = row("countries", s, r.lng("country")).get("id").getAsLong();
            p = p.and(t -> t.country() == country);
        }
        return typesPage(s, of(s).filter(p).toList(), r);
    }

    static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    String text(Type t, String field) {
        return switch (field) {
            case "country" -> title("countries", t.country());
            case "title" -> t.title();
            case "nominal" -> t.nominal();
            case "currency" -> title("currencies", t.currency());
            case "series" -> title("series", t.series());
            case "themes" -> t.raw.has("themes") ? t.raw.getAsJsonArray("themes").asList().stream()
                    .map(id -> title("themes", id.getAsLong())).collect(Collectors.joining(" ")) : "";
            case "km_code" -> t.json.get("km_code").getAsString();
            case "content" -> Arrays.stream(SEARCH_FIELDS).skip(1).map(f -> text(t, f)).collect(Collectors.joining(" ")) + " " + t.start() + " " + t.end();
            default -> t.detail(field);
        };
    }

    /**
     * A word of digits only must equal a whole word of the text once leading zeros are dropped, so
     * "05" finds "5 rubles" but not "50". Any other word matches as a substring.
     */
    static boolean matches(String text, String word) {
        if (!word.chars().allMatch(Character::isDigit)) return text.toLowerCase(Locale.ROOT).contains(word);
        String n = word.replaceFirst("^0+(?=.)", "");
        return words(text).stream().anyMatch(w -> w.replaceFirst("^0+(?=.)", "").equals(n));
    }

    JsonObject search(StubServer.Req r) {
        long s = r.lng("subject_id", 1);
        List<String> tokens = new ArrayList<>();
        Predicate<Type> p = t -> true;
        for (String field : SEARCH_FIELDS) {
            if (!r.has(field)) continue;
            List<String> q = words(r.str(field, ""));
            tokens.addAll(q);
            p = p.and(t -> q.stream().allMatch(w -> matches(text(t, field), w)));
        }
        if (r.has("year")) {
            // With bc the searched year is negated, but the token sent back keeps the year as it
            // was sent.
            long y = r.lng("year"), year = r.flag("bc") ? -y : y;
            tokens.add(Long.toString(y));
            p = p.and(t -> t.start() <= year && year <= t.end());
        }
        if (tokens.isEmpty()) throw fail("Nothing to search for");
        return ok("subject_id", s, "cointypes", of(s).filter(p).map(Type::id).toList(), "tokens", tokens.stream().distinct().toList());
    }

    // The classifier: nearest catalog colours first

    static double distance(int a, int b) {
        int dr = (a >> 16 & 255) - (b >> 16 & 255), dg = (a >> 8 & 255) - (b >> 8 & 255), db = (a & 255) - (b & 255);
        return Math.sqrt(dr * dr + dg * dg + db * db);
    }

    /**
     * Recognition here is by colour alone: it keeps only the types within match_distance of the
     * photo's mean colour, nearest first.
     */
    List<Type> rank(long subject, int rgb) {
        double max = data.get("match_distance").getAsDouble();
        return of(subject).filter(t -> distance(rgb, t.rgb) <= max).sorted(Comparator.comparingDouble(t -> distance(rgb, t.rgb))).toList();
    }

    // Price proxy, rates, version, info card, auction

    double rate(String code) {
        JsonObject rates = data.getAsJsonObject("rates");
        return rates.has(code + "_rur") ? rates.get(code + "_rur").getAsDouble() : 1;
    }

    double price(JsonObject lot, String code) {
        // Prices go through the rouble rates, with a missing rate counting as 1, and are rounded
        // to cents. For example, 100 usd at usd_rur 90 becomes 90.00 in a currency whose rate is
        // 100.
        return Math.round(lot.get("price").getAsDouble() * rate(lot.get("currency").getAsString()) / rate(code) * 100) / 100.0;
    }

    JsonObject lots(StubServer.Req r) {
        long ct = r.lng("cointype_id"), s = r.lng("subject_id", 1), days = r.lng("days_limit", Long.MAX_VALUE / DAY);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("lots")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("subject_id").getAsLong() == s && l.get("cointype_id").getAsLong() == ct && !wrongLots.contains(l.get("id").getAsLong())
                    && l.get("days_ago").getAsLong() <= days) all.add(l);
        }
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(l -> price(l, "usd"));
        all.sort(r.lng("order_price_desc", 0) == 1 ? byPrice.reversed() : byPrice);
        int offset = (int) Math.min(all.size(), r.lng("offset", 0));
        List<JsonObject> page = all.subList(offset, (int) Math.min(all.size(), offset + r.lng("limit", 20)));
        Type t = find(s, ct);
        JsonArray lots = new JsonArray();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        for (JsonObject l : page) {
            JsonObject lot = obj("id", l.get("id"), "parser", l.get("parser"),
                    "date_add_db", LocalDateTime.now().minusDays(l.get("days_ago").getAsLong()).format(f),
                    "photos", t == null ? new JsonArray() : List.of(obj("url", t.json.get("example1_url")), obj("url", t.json.get("example2_url"))),
                    "preview", t == null ? new JsonArray() : List.of(obj("url", t.json.get("example1_url"))));
            for (String[] c : LOT_CURRENCIES) lot.addProperty("price_" + c[0], price(l, c[1]));
            lots.add(lot);
        }
        JsonObject o = obj("lots", lots, "lots_count", all.size(), "count", page.size(), "offset", offset);
        for (String[] c : LOT_CURRENCIES) {
            // With no lots, the average, maximum and minimum fields are left out rather than sent
            // as zero.
            if (all.isEmpty()) break;
            var stat = all.stream().mapToDouble(l -> price(l, c[1])).summaryStatistics();
            add(o, "overal_price_" + c[0], Math.round(stat.getAverage() * 100) / 100.0, "max_price_" + c[0], stat.getMax(), "min_price_" + c[0], stat.getMin());
        }
        return o;
    }

    JsonObject wrongLot(StubServer.Req r) {
        long id = r.lng("lot_id");
        for (JsonElement e : data.getAsJsonArray("lots")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                // A lot marked wrong stays out of every later lots request for as long as this
                // server runs.
                wrongLots.add(id);
                return ok();
            }
        }
        throw fail("Lot " + id + " not found");
    }

    JsonObject rates(StubServer.Req r) {
        JsonObject rates = data.getAsJsonObject("rates").deepCopy();
        rates.addProperty("date_create", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        return obj("status", "ok", "rates", rates);
    }

    /**
     * Parts are compared as numbers, with non-digits dropped and missing parts taken as 0, so
     * "1.10" is newer than "1.9" and "1.9" equals "1.9.0".
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    JsonObject version(StubServer.Req r) {
        JsonObject v = data.getAsJsonObject("version");
        String latest = v.get("latest").getAsString();
        if (compareVersions(r.str("version"), v.get("minimum").getAsString()) < 0) {
            throw new StubServer.Fail("Version expired", "version_expired", 1, "apk_url", base + v.get("apk_path").getAsString());
        }
        if (compareVersions(r.str("version"), latest) >= 0) return ok("version", latest, "need_update", 0);
        return ok("version", latest, "need_update", 1, "message", v.get("message"), "apk_url", base + v.get("apk_path").getAsString());
    }

    JsonObject getInfo(StubServer.Req r) {
        return ok("info", data.get("info_html"));
    }

    JsonObject auctionInfo(StubServer.Req r) {
        JsonObject a = data.getAsJsonObject("auction");
        // The auction times are fixed offsets, in days, from when the catalog was loaded, given in
        // seconds.
        long now = loaded / 1000;
        return obj("auction", obj("id", a.get("id"), "name", a.get("name"), "url", base + a.get("path").getAsString(),
                "time_start", now + a.get("start_days").getAsLong() * 86400, "time_finish", now + a.get("finish_days").getAsLong() * 86400,
                "can_show", a.get("can_show")));
    }
}
