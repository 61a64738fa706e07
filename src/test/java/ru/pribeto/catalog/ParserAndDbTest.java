/*
 * Robolectric tests that feed JSON replies straight to MainParser and store Coin and Cointype rows
 * through DB on the test application's context. The parser tests check that the success flag, the
 * error text and version_expired all reach the returned Bundle. Each database test opens its own
 * DB before it saves, then reads back through the models' static lookups or through sqlite_master.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Currency;
import ru.pribeto.catalog.parsers.MainParser;

@RunWith(RobolectricTestRunner.class)
public class ParserAndDbTest {

    @Test
    public void countriesReplyBecomesCountriesBundle() {
        // subject_id sits only at the top level of the reply, yet countries.get(0) must carry it,
        // so the parser copies 2 into each Country as 2L.
        Bundle b = new MainParser().parse_countries(
                "{\"success\":1,\"subject_id\":2,\"countries\":[{\"id\":7,\"title\":\"France\"},{\"id\":9,\"title\":\"Spain\"}]}");
        assertTrue(b.getBoolean("success"));
        ArrayList<Country> countries = b.getParcelableArrayList("countries");
        assertEquals(2, countries.size());
        assertEquals("Spain", countries.get(1).title);
        assertEquals(2L, countries.get(0).subject_id);

        // A reply with success 0 still gives a Bundle, and the server's text comes through under
        // the error key.
        Bundle failed = new MainParser().parse_countries("{\"success\":0,\"error\":\"unknown token\"}");
        assertFalse(failed.getBoolean("success"));
        assertEquals("unknown token", failed.getString("error"));
    }

    @Test
    public void expiredVersionRepliesWithoutApkUrlAreParsed() {
        MainParser parser = new MainParser();
        String reply = "{\"success\":0,\"message\":\"Update the app\",\"version_expired\":1}";
        // One expired reply goes to six parse methods, and each must report version_expired 1 with
        // success false even though the reply has no apk url.
        for (Bundle b : new Bundle[] {parser.parse_get_auction_token(reply), parser.parse_get_channels(reply),
                parser.parse_get_channel_coins(reply), parser.parse_channel_subscribe(reply),
                parser.parse_channel_unsubscribe(reply), parser.parse_channel_mute(reply)}) {
            assertFalse(b.getBoolean("success"));
            assertEquals(1, b.getInt("version_expired"));
        }
    }

    @Test
    public void deletingACoinWithOnlyARemotePhotoLowersTheImageCount() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        // The image counter is reached through static methods and so outlives a single test;
        // resetting it first keeps the expected 1 and then 0 free of earlier saves.
        Coin.resetImagesCounter();
        Coin coin = new Coin();
        coin.subject_id = 1;
        coin.flag_id = 1;
        coin.cointype_id = 101;
        // Only side1_src is set, and it is a remote address rather than a local file; the save
        // still counts it as one image, and the delete must take it off again.
        coin.side1_src = "https://catalog.example/photo/1.jpg";
        coin.save(db, false);
        assertEquals(1, Coin.imagesCounter());
        assertTrue(coin.delete(db, false));
        assertEquals(0, Coin.imagesCounter());
    }

    /** The card's info reply moves a stored type to another subject; its coins go with it. */
    @Test
    public void cointypeMovedToAnotherSubjectKeepsItsCoins() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        Cointype type = cointype(1);
        type.save(db);
        new Coin(1, type).save(db);
        // The replacement differs only in subject, 2 instead of 1, for the type, its country and
        // its currency; the coin saved under the type must still be found afterwards.
        assertTrue(type.update(db, cointype(2)));
        assertEquals(1, Coin.getCoinsByFlag(db, -1, type).size());
    }

    /**
     * The id 101 is fixed, so both calls describe the same type and differ only in the subject id
     * passed to the type, the country and the currency.
     */
    private static Cointype cointype(long subjectId) {
        return new Cointype(101, subjectId, new Country(7, subjectId, "Russia"), "1 Rouble", "1 Rouble, Russia", "1", 1.0,
                new Currency(3, subjectId, "Rouble"), 1997, 2024, "KM# 604", "", "", false);
    }

    @Test
    public void dbOpensWithItsTables() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.open();
        assertTrue(db.isOpen());
        // Counts sqlite_master rows for four table names, so any one missing brings the count
        // below 4.
        Cursor c = db.getWritableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name IN ('coin','cointype','collection','history_received')", null);
        assertEquals(4, c.getCount());
        c.close();
        db.close();
    }
}
