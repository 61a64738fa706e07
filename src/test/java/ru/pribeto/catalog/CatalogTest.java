/*
 * Exercises catalog browsing, series and theme links, search, card actions, corrections, price
 * lots, the currency choice and the viewed history through the real fragments. It reaches into the
 * server's fields by reflection to check what the server received. Helpers open the catalog or
 * search tabs, read private fields, and judge highlighted words by replaying each span's drawing
 * over a TextPaint. Each test starts the activity, then moves on with the drawer, list rows and
 * back presses. It polls with waitFor because replies arrive on other threads.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.fragments.CountryFragment;
import ru.pribeto.catalog.fragments.HistoryMenuFragment;
import ru.pribeto.catalog.fragments.PricelotsFragment;
import ru.pribeto.catalog.fragments.ProfileFragment;
import ru.pribeto.catalog.fragments.SearchFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.utils.PrefUtils;

/** Catalog, series/themes, search, card, corrections, price lots, viewed history. */
public class CatalogTest extends AppTest {

    /**
     * The full title of the euro type as its row shows it. typeRow matches rows by prefix, so the
     * same string also finds the row in search results.
     */
    private static final String EURO = "1 Euro - Federal eagle, Germany, 2002-2024";

    private void openCatalog() {
        nav(R.id.nav_catalog);
        waitFor(() -> current() instanceof TabsFragment && ((TabsFragment) current()).getCurrentFragment() != null);
    }

    /**
     * Reads a field declared on the owner's own class by reflection; an inherited field is not
     * found and raises NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Fields of the running server object hold what the app sent, such as corrections, translation
     * ratings and wrong lots.
     */
    private static Object server(String name) throws Exception {
        return field(stubServer(), name);
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> serverList(String field) throws Exception {
        return (List<JsonObject>) server(field);
    }

    private void waitForAlert(String text) {
        waitFor(() -> alertShows(text));
    }

    /** The word is marked and its colour reads on the mark: the view's colours, then each span over it in drawing order. */
    private static boolean readablyHighlighted(TextView tv, String word) {
        Spanned text = (Spanned) tv.getText();
        int at = text.toString().indexOf(word);
        // The paint starts with the view's own text and link colours. Spans that set only a
        // background still get the right foreground for the contrast check.
        TextPaint paint = new TextPaint();
        paint.setColor(tv.getCurrentTextColor());
        paint.linkColor = tv.getLinkTextColors().getDefaultColor();
        for (CharacterStyle span : text.getSpans(at, at + word.length(), CharacterStyle.class)) span.updateDrawState(paint);
        // A missing word gives at equal to -1 and fails, and a bgColor of 0 means no span set a
        // background. The contrast must reach 4.5: black text on a yellow mark passes, while light
        // grey on yellow does not.
        return at >= 0 && paint.bgColor != 0 && ColorUtils.calculateContrast(paint.getColor(), paint.bgColor) >= 4.5;
    }

    private SearchFragment openSearch() {
        nav(R.id.nav_search);
        waitFor(() -> current() instanceof TabsFragment && ((TabsFragment) current()).getCurrentFragment() != null);
        // The current tab of the search TabsFragment must be a SearchFragment, or the cast fails.
        return (SearchFragment) ((TabsFragment) current()).getCurrentFragment();
    }

    private DialogFragment openCorrections() {
        startMain();
        // The card's correction button opens the dialog tagged dialogCorrections. The error choice
        // and the message are filled in here, and the caller presses send.
        openCard("Germany", "1 Euro", EURO).requireView().findViewById(R.id.btnCorrection).performClick();
        idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogCorrections");
        ((RadioButton) d.requireView().findViewById(R.id.rbError)).setChecked(true);
        ((EditText) d.requireView().findViewById(R.id.editCorrection)).setText("The eagle faces the other way");
        return d;
    }


    @Test
    public void browseCountryNominalTypesToCard() {
        startMain();
        CoinFragment card = openCard("Germany", "1 Euro", EURO);
        View v = card.requireView();
        // The card title drops the country and years that the row title carries.
        assertEquals("1 Euro - Federal eagle", ((TextView) v.findViewById(R.id.tvTitle)).getText().toString());
        // The composition text may appear after the card opens, so it is polled.
        waitFor(() -> shows(v, "Bimetallic: nickel-brass centre in copper-nickel ring"));
        assertTrue(shows(v, "KM# 213"));

        // Three back presses undo the card, the types list and the nominals, leaving the countries
        // tab current.
        back();
        back();
        back();
        CountryFragment countries = (CountryFragment) ((TabsFragment) current()).getCurrentFragment();
        assertTrue(has(countries.requireView().findViewById(R.id.lvCounries), "Germany"));
    }

    @Test
    public void yearAndKmCodeSearchNarrowTheCountry() {
        startMain();
        openCatalog();
        CountryFragment countries = (CountryFragment) ((TabsFragment) current()).getCurrentFragment();
        clickRow(countries.requireView().findViewById(R.id.lvCounries), "Russia");
        View nominals = current().requireView();
        ((EditText) nominals.findViewById(R.id.etYear)).setText("2012");
        // The year search on the country's nominal screen opens a types list of three entries for
        // 2012, none of them a 1 Rouble type.
        nominals.findViewById(R.id.btnSearchYear).performClick();
        idle();
        typeRow("25 Roubles - Sochi 2014 mascots");
        RecyclerView rv = current().requireView().findViewById(R.id.rvItems);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertFalse(has(rv, "1 Rouble,"));

        // Back returns to the nominal screen, where the KM code search yields a single type.
        back();
        ((EditText) current().requireView().findViewById(R.id.etKmcode)).setText("1217");
        current().requireView().findViewById(R.id.btnSearchKMCode).performClick();
        idle();
        typeRow("10 Roubles, Russia, 2010-2017");
        assertEquals(1, ((RecyclerView) current().requireView().findViewById(R.id.rvItems)).getAdapter().getItemCount());
    }


    @Test
    public void seriesAndThemeLinksListCountriesThenTypes() {
        startMain();
        View card = openCard("United States", "25 Cent", "25 Cents - America the Beautiful, United States, 2010-2021").requireView();
        waitFor(() -> shows(card, "America the Beautiful") && shows(card, "Animals"));
        // Tapping the series span opens a country list for that series, named in the action bar
        // subtitle. Choosing a country then lists its types in that series.
        clickSpan(card.findViewById(R.id.tvSeries), "America the Beautiful");
        idle();
        assertTrue(current() instanceof CountryFragment);
        assertEquals("America the Beautiful", activity.getSupportActionBar().getSubtitle().toString());
        clickRow(current().requireView().findViewById(R.id.lvCounries), "United States");
        assertTrue(current() instanceof CoinTypesFragment);
        typeRow("25 Cents - America the Beautiful");

        // Two back presses return from the types and the countries to the same card, whose theme
        // link is tested next.
        back();
        back();
        assertTrue(current() instanceof CoinFragment);
        View again = current().requireView();
        waitFor(() -> shows(again, "Animals"));
        clickSpan(again.findViewById(R.id.tvTheme), "Animals");
        idle();
        ListView countries = current().requireView().findViewById(R.id.lvCounries);
        clickRow(countries, "Germany");
        // The theme's country list holds three entries, and Germany's types under it include both
        // eagle coins.
        assertEquals(3, countries.getAdapter().getCount());
        typeRow("2 Euro - Federal eagle");
        typeRow(EURO);
    }


    @Test
    public void smartSearchHighlightsMatchesInResultsAndCard() {
        startMain();
        View search = openSearch().requireView();
        ((EditText) search.findViewById(R.id.editContent)).setText("Eagle");
        // The query is capitalised, but the euro row must still mark the lower-case word readably.
        // The Sacagawea row shows that the results span more than one country.
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> current() instanceof CoinTypesFragment);
        typeRow("1 Dollar - Sacagawea");
        View row = typeRow(EURO);
        assertTrue(readablyHighlighted(row.findViewById(R.id.tvType), "eagle"));
        row.findViewById(R.id.btnCoinCatalog).performClick();
        idle();
        View card = current().requireView();
        assertEquals("1 Euro - Federal eagle", text(card, R.id.tvTitle));
        assertTrue(readablyHighlighted(card.findViewById(R.id.tvTitle), "eagle"));
        // The description is filled later than the title, so it is polled before its highlight is
        // checked.
        waitFor(() -> text(card, R.id.tvDescription).contains("eagle"));
        assertTrue(readablyHighlighted(card.findViewById(R.id.tvDescription), "eagle"));

        // banknotes: the found word in the series link reads too, and the link still opens its list
        openSearch();
        ((TabLayout) current().requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting tab 1 swaps the current fragment, so the wait is for a SearchFragment that
        // already has its view.
        waitFor(() -> ((TabsFragment) current()).getCurrentFragment() instanceof SearchFragment
                && ((TabsFragment) current()).getCurrentFragment().getView() != null);
        View banknotes = ((TabsFragment) current()).getCurrentFragment().requireView();
        ((EditText) banknotes.findViewById(R.id.editContent)).setText("Europa");
        banknotes.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> current() instanceof CoinTypesFragment);
        typeRow("10 Euro - Europa").findViewById(R.id.btnCoinCatalog).performClick();
        idle();
        waitFor(() -> current() instanceof CoinFragment && shows(current().requireView(), "Europa series"));
        // Banknote cards keep their series link in a separate layout. The found word must read on
        // it, and the span must still open the series country list.
        TextView series = current().requireView().findViewById(R.id.layoutCointypeInfoBanknote).findViewById(R.id.tvSeries);
        assertTrue(readablyHighlighted(series, "Europa"));
        clickSpan(series, "Europa");
        idle();
        assertTrue(current() instanceof CountryFragment);
        assertEquals("Europa series", activity.getSupportActionBar().getSubtitle().toString());
    }


    @Test
    public void translationComesLaterThenIsRated() throws Exception {
        startMain();
        View card = openCard("Germany", "1 Euro", EURO).requireView();
        View request = card.findViewById(R.id.btnRequestTranslate);
        waitFor(request::isShown);
        // The first request is answered with a come-back-later alert, after which the button is
        // hidden on this card.
        request.performClick();
        waitForAlert(activity.getString(R.string.alert_translate_later));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(request.isShown());

        // Reopening the card shows the button again. This time the request brings a translation
        // and the rating controls.
        back();
        typeRow(EURO).findViewById(R.id.btnCoinCatalog).performClick();
        idle();
        View card2 = current().requireView();
        View request2 = card2.findViewById(R.id.btnRequestTranslate);
        waitFor(request2::isShown);
        request2.performClick();
        waitFor(() -> card2.findViewById(R.id.layoutRateTranslate).isShown());
        card2.findViewById(R.id.btnLike).performClick();
        // The wait for the like button to be enabled marks the end of the rating exchange. The
        // server then holds exactly one like, for type 105.
        waitFor(() -> card2.findViewById(R.id.btnLike).isEnabled());
        List<JsonObject> rates = serverList("translationRatings");
        assertEquals(1, rates.size());
        assertEquals("like", rates.get(0).get("rate").getAsString());
        assertEquals(105, rates.get(0).get("cointype").getAsLong());

        // the card shows the kept translation from now on, and the original on request
        back();
        typeRow(EURO).findViewById(R.id.btnCoinCatalog).performClick();
        idle();
        View card3 = current().requireView();
        // On the third opening the kept translation is shown at once, next to a button that opens
        // the original text in a dialog. That text must differ from the translation.
        waitFor(() -> card3.findViewById(R.id.btnShowOriginal).isShown());
        String translated = text(card3, R.id.tvDescription);
        card3.findViewById(R.id.btnShowOriginal).performClick();
        idle();
        String original = text(dialog().getWindow().getDecorView(), R.id.tvMessage);
        assertFalse(original.isEmpty());
        assertNotEquals(original, translated);
    }


    /** The user leaves the card while the translation is requested; the late reply is dropped. */
    @Test
    public void translationReplyAfterTheCardIsLeftIsDropped() throws Exception {
        startMain();
        View request = openCard("Germany", "1 Euro", EURO).requireView().findViewById(R.id.btnRequestTranslate);
        waitFor(request::isShown);
        Set<?> translating = (Set<?>) server("translating");
        // Holding the server's lock delays its reply until both the click and the back press have
        // run, so the reply can only arrive after the card is gone.
        synchronized (stubServer()) {
            request.performClick();
            back();
        }
        // The translating set becomes non-empty once the server has taken the request. The loop
        // then gives the late reply half a second, 20 × 25 ms, to be delivered while the types
        // list stays current.
        waitFor(() -> !translating.isEmpty());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(current() instanceof CoinTypesFragment);
    }

    @Test
    public void correctionIsSentAndCounted() throws Exception {
        DialogFragment d = openCorrections();
        d.requireView().findViewById(R.id.btnSend).performClick();
        waitForAlert(activity.getString(R.string.thanks_your_corrections));
        List<JsonObject> sent = serverList("corrections");
        assertEquals(1, sent.size());
        assertEquals("error", sent.get(0).get("type").getAsString());
        assertEquals("The eagle faces the other way", sent.get(0).get("message").getAsString());
        assertEquals(105, sent.get(0).get("cointype_id").getAsLong());
        // The correction counter in preferences rises by one for each correction sent.
        assertEquals(1, PrefUtils.getLong("send_correction.count", 0));
    }

    @Test
    public void fiftyCorrectionsADayAreTheLimit() throws Exception {
        // Fifty corrections stamped an hour ago hit the limit. The alert is shown, its button
        // closes the dialog, and nothing reaches the server.
        PrefUtils.putLong("send_correction.count", 50);
        PrefUtils.putLong("send_correction.time", System.currentTimeMillis() - 3600_000L);
        DialogFragment d = openCorrections();
        d.requireView().findViewById(R.id.btnSend).performClick();
        waitForAlert(activity.getString(R.string.alert_limit_send_corrections));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isAdded());
        assertTrue(serverList("corrections").isEmpty());

        // Moving the stored time back 25 hours puts it outside the one-day window. The next send
        // then succeeds and the counter restarts at 1.
        PrefUtils.putLong("send_correction.time", System.currentTimeMillis() - 25 * 3600_000L);
        current().requireView().findViewById(R.id.btnCorrection).performClick();
        idle();
        DialogFragment d2 = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogCorrections");
        ((RadioButton) d2.requireView().findViewById(R.id.rbData)).setChecked(true);
        ((EditText) d2.requireView().findViewById(R.id.editCorrection)).setText("Wrong mint");
        d2.requireView().findViewById(R.id.btnSend).performClick();
        waitFor(() -> PrefUtils.getLong("send_correction.count", 0) == 1);
        assertEquals(1, serverList("corrections").size());
    }


    @Test
    public void priceLotsShownAndWrongLotRemoved() throws Exception {
        PrefUtils.putBoolean("showed.newuser.msd", true);
        startMain();
        openCard("Russia", "25 Rouble", "25 Roubles - Sochi 2014 mascots").requireView().findViewById(R.id.btnCoinPrice).performClick();
        idle();
        assertTrue(current() instanceof PricelotsFragment);
        ListView lots = current().requireView().findViewById(R.id.lvPricelots);
        // The lots list is polled until it is shown with three lots. The first row is numbered 1
        // from 3, and its date uses the device's date format.
        waitFor(() -> lots.isShown() && lots.getAdapter().getCount() == 3);
        View first = lots.getAdapter().getView(0, null, lots);
        assertTrue(has(first, "1 from 3"));
        // the cheapest lot, 95 roubles, was added 20 days ago
        assertEquals(DateFormat.getDateFormat(activity).format(new Date(System.currentTimeMillis() - 20 * 86400_000L)), text(first, R.id.txtDate));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtDate).getVisibility());
        // Reporting the lot as the wrong type makes the server record id 2 in its wrongLots set.
        // The list drops to two lots, renumbered from 1.
        first.findViewById(R.id.btnWrongType).performClick();
        idle();
        dialog().findViewById(R.id.btnSendWrong).performClick();
        waitFor(() -> lots.getAdapter().getCount() == 2);
        assertEquals(Set.of(2L), field(server("cat"), "wrongLots"));
        assertTrue(has(lots.getAdapter().getView(0, null, lots), "1 from 2"));
    }

    @Test
    public void lotPricesInRoublesChosenInProfile() {
        PrefUtils.putBoolean("showed.newuser.msd", true);
        startMain();
        nav(R.id.nav_profile);
        // The currency chosen in the profile is stored and shown by name before the card is
        // opened.
        current().requireView().findViewById(R.id.layoutCurrency).performClick();
        idle();
        clickRow(current().requireView().findViewById(R.id.lvCurrency), "Russian ruble");
        assertEquals("Russian ruble", text(current().requireView(), R.id.nameCurrency));
        openCard("Russia", "25 Rouble", "25 Roubles - Sochi 2014 mascots").requireView().findViewById(R.id.btnCoinPrice).performClick();
        idle();
        TextView average = current().requireView().findViewById(R.id.textOveral);
        // The average is polled because it is filled only after the lots arrive. The expected text
        // 118 comes from the mean of 118.97 with its fraction dropped, not rounded up to 119.
        waitFor(() -> average.isShown() && average.getText().length() > 0);
        // the mean of 1.1 $, 95 RUB and 1.6 EUR at the served rates is 118.97 RUB
        assertEquals("118 \u20bd", average.getText().toString());
    }


    @Test
    public void viewedCardIsListedInHistory() {
        startMain();
        // Opening the card is what puts it in the viewed history. The list opened later must show
        // that type with its view time.
        openCard("Germany", "2 Euro", "2 Euro - Federal eagle, Germany, 2002-2024");
        nav(R.id.nav_profile);
        assertTrue(current() instanceof ProfileFragment);
        current().requireView().findViewById(R.id.layoutHistory).performClick();
        idle();
        assertTrue(current() instanceof HistoryMenuFragment);
        clickRow(current().requireView().findViewById(R.id.lvMenu), activity.getString(R.string.menu_history_viewed));
        assertTrue(current() instanceof CoinTypesFragment);
        View row = typeRow("2 Euro - Federal eagle");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvHistoryTime).getVisibility());
        assertEquals(activity.getString(R.string.menu_history_viewed), activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(activity.getString(R.string.menu_history), activity.getSupportActionBar().getTitle().toString());
        TextView title = row.findViewById(R.id.tvType);
        // The title's text colour must differ from its background colour, so the title stays
        // visible in history rows.
        assertNotEquals(((ColorDrawable) title.getBackground()).getColor(), title.getCurrentTextColor());
    }

    // Rules

    @Test
    public void searchFailureReplyShowsErrorAndRetrySearchesAgain() {
        startMain();
        View search = openSearch().requireView();
        EditText year = search.findViewById(R.id.editYear);
        // An eleven-digit year makes this search fail while the search tabs stay current.
        year.setText("99999999999");
        search.findViewById(R.id.btnSearch).performClick();
        idle();
        assertTrue(current() instanceof TabsFragment);
        // An empty query brings up the main error layout with its message and retry button.
        year.setText("");
        search.findViewById(R.id.btnSearch).performClick();
        View error = activity.findViewById(R.id.layoutMainError);
        waitFor(() -> error.isShown() && shows(error, "Nothing to search for"));
        View retry = error.findViewById(R.id.btnTryAgain);
        assertTrue(retry.isShown());
        ((EditText) search.findViewById(R.id.editContent)).setText("Lincoln");
        // Retry reads the text now in the search field. Filling it in first turns the retry into a
        // successful search, after which the error layout is hidden.
        retry.performClick();
        waitFor(() -> current() instanceof CoinTypesFragment);
        typeRow("1 Cent - Lincoln Memorial");
        assertFalse(error.isShown());
    }
}
