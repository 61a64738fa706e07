/*
 * Constants shared across the app: the log tag prefix, item status and history-view flags,
 * packaging types, a set of device codenames, tariff ids, names and personal-collection limits,
 * statistic levels, service addresses, share-link type keys and feature switches. The only method,
 * round, formats a number for display.
 */
package ru.pribeto.catalog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Config {
    /**
     * Other classes append their own suffix to this prefix, as BackupRestore does for its log tag.
     */
    public static final String LOG_TAG = "Catalog:";

    // status of instalation
    public static final int FLAG_CATALOG = 0;
    public static final int FLAG_COLLECTION = 1;
    public static final int FLAG_WANT = 2;
    public static final int FLAG_SELL = 3;
    public static final int FLAG_EXCHANGE = 4;
    public static final int FLAG_NEEDNOT = 5;

    // items on the history view
    public static final int FLAG_HISTORY_VIEWED = 100;
    public static final int FLAG_HISTORY_RECEIVED = 101;
    public static final int FLAG_SEARCH = 102;
    public static final int FLAG_PERSONAL = 103;
    public static final int FLAG_EXPORT = 104;
    public static final int FLAG_COMMON_STATISTIC = 105;
    public static final int FLAG_DETAIL_STATISTIC = 106;

    /**
     * Packaging type codes; the comments name them as no packaging and slab.
     */
    public static final int PT_NOPACK = 0;         //Без упаковки
    public static final int PT_SLAB = 1;         //Слаб

    /**
     * Keyed by device codename; every value is true, so the map records only which codenames are
     * present.
     */
    public static final Map<String, Boolean> PHONES_USE_CAMERAX = new HashMap<String, Boolean>() {{    //Список поддерживающих cameraX телефонов
        put("beyondx", true);
        put("beyondxq", true);
        put("beyond0", true);
        put("beyond0q", true);
        put("beyond1", true);
        put("beyond1q", true);
        put("beyond2", true);
        put("beyond2q", true);
        put("willow", true);
        put("ginkgo", true);
        put("x1s", true);
        put("x1q", true);
        put("y2s", true);
        put("y2q", true);
        put("z3s", true);
        put("z3q", true);
    }};

    // auction
    public static final String AUCTION_URL = "http://auction.example/login_by_catalog_url/";

    /**
     * Compile-time switches; code reading them sees constant values, so changing one changes
     * behaviour only after a rebuild.
     */
    public static final boolean HUAWEI = false;
    public static final String TARIFF_PLAN_FREE = "free";
    public static final String TARIFF_PLAN_PRO = "pro";
    public static final String TARIFF_PLAN_PROPLUS = "proplus";
    /**
     * The ids 1 to 3 go with the plan keys and display names above and below them, in the same
     * order.
     */
    public static final int TARIFF_ID_FREE = 1;
    public static final int TARIFF_ID_PRO = 2;
    public static final int TARIFF_ID_PROPLUS = 3;
    public static final String TARIFF_NAME_FREE = "Standard";
    public static final String TARIFF_NAME_PRO = "Pro";
    public static final String TARIFF_NAME_PROPLUS = "Pro+";
    /**
     * Personal collection limits per paid tariff: 100 for the higher plan, 80 for the lower one.
     */
    public static final int MAX_PERSONAL_COLLECTION_PROPLUS = 100;
    public static final int MAX_PERSONAL_COLLECTION_PRO = 80;
    public static final boolean DEBUG_INIT = false;
    public static final boolean BANKNOTE_ENABLED = true;

    // описание
    // 0 - общая статистика
    // 1 - стандартный сет статистики
    // 2 - статистика с включенной коллекцией
    // 3 - статистика с включенными сериями и разновидностями
    public static final int COMMON_STATISTIC = 0;
    public static final int STANDARD_STATISTIC = 1;
    public static final int COLLECTION_STATISTIC = 2;
    public static final int SERIES_STATISTIC = 3;

    // history
    public static final int HISTORY_LENGTH = 25;



    // auction
    public static final String API_TOKEN_DEFAULT = "API_TOKEN_PLACEHOLDER";
    public static final String API_BASIC_AUTHORIZATION = "BASIC_AUTHORIZATION_PLACEHOLDER";
    public static final String AUCTION_GETAUCTION_URL = "https://auction.example/api/auction/";

    public static final String TYPE_SHARELINK_COINS = "tsl_coins";
    public static final String TYPE_SHARELINK_COLLECTION = "tsl_collection";
    public static final String TYPE_SHARELINK_STATISTIC = "tsl_statistic";
    public static final String TYPE_SHARELINK_2PHOTO = "tsl_ct2photo";

    //url
    public static final String[] CONNECTION_POOL = {"https://eu.catalog.example", "https://srv.catalog.example"};
    public static final String[] CONNECTION_POOL_BN = {"https://bn.eu.catalog.example", "https://bn.srv.catalog.example"};

    public static final String APP_GALLERY = "https://appgallery.cloud.huawei.com/marketshare/app/C100890371?locale=ru_RU&source=appshare&subsource=C100890371";
    public static final String PLAY_MARKET = "https://play.google.com/store/apps/details?id=ru.pribeto.catalog";

    // подписка
    public static final String SUBSCRIPTION_PRODUCT = "maktun.subscription";

    //YaMetrica
    public static final String YANDEX_METRICA_API_KEY = "YANDEX_METRICA_API_KEY_PLACEHOLDER";

    // число без группировки разрядов, не более заданного числа знаков после точки
    public static String round(double value, int digits) {
        // The US locale fixes a dot as decimal separator whatever the device locale; with no
        // grouping and no minimum fraction digits, round(1234.5678, 2) gives "1234.57", round(3.0,
        // 2) gives "3" and round(1234.5678, 0) gives "1235".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(digits);
        return format.format(value);
    }

}
