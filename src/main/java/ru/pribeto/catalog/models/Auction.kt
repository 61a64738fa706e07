/*
 * Holds one auction's id, name and start/end times, and decides whether its banners and countdown
 * may be shown, using per-auction counters kept in PrefUtils. The public constructor compares the
 * id with the stored current auction id and clears the counters when it differs, so counting
 * starts fresh for each auction. add_recogn bumps the total and daily recognition counts,
 * Intrested and join record the user's answers, and canShowBanner1/canShowBanner2 read them back,
 * both gated by canShow and split by canShowTimer.
 */
package ru.pribeto.catalog.models

import android.os.Parcel
import android.os.Parcelable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import ru.pribeto.catalog.R
import ru.pribeto.catalog.UILApplication
import ru.pribeto.catalog.utils.MLog
import ru.pribeto.catalog.utils.PrefUtils

class Auction : Parcelable {
    var name = ""

    // start and end are Unix timestamps in seconds
    var end: Long = 0L
    var start: Long = 0L

    var id: Long=0
    /**
     * Gates canShow; it is not written to or read from a Parcel, so a parcelled copy has it false.
     */
    var can_show = false

    constructor(id: Long, name: String, start: Long, end: Long) {
        this.id = id
        this.name = name
        this.end = end
        this.start = start
        dumpCounters()
        // Runs on every construction: the same id keeps the counters, while a different id wipes
        // them and stores the new id.
        val AUCTION_CURRENT_ID = PrefUtils.getLong("auction.current.id", 0L)
        if (AUCTION_CURRENT_ID!=id){
            MLog.d(LOG_TAG,"reset")
            resetCounters()
            PrefUtils.putLong("auction.current.id",id)
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them (id, name, end, start), and skips the
     * counter reset done by the public constructor.
     */
    private constructor(`in`: Parcel) {
        id = `in`.readLong()
        name = `in`.readString().toString()
        end = `in`.readLong()
        start = `in`.readLong()
    }

    fun dump() {
        if (DEBUG) {
            MLog.d(LOG_TAG," id = $id")
            MLog.d(LOG_TAG," name = $name")
            val tFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM)
            tFormat.timeZone = TimeZone.getDefault()
            val dFormat=SimpleDateFormat("dd-MM-yyyy:HH:mm:ss")
            MLog.d(LOG_TAG," start = "+dFormat.format(Date(start*1000)))
            MLog.d(LOG_TAG," end = "+dFormat.format(Date(end*1000)))
            dumpCounters()
        }
    }

    fun isEnded(): Boolean {
        // Seconds are compared with current millis / 1000; an end equal to now does not count as
        // ended.
        return end < System.currentTimeMillis() / 1000
    }

    fun canShowTimer(): Boolean {
        if (!canShow())
            return false
        val rest = ((end - System.currentTimeMillis() / 1000)).toInt()
        // Integer division truncates: 200000 seconds left gives 2 days, so the timer shows; 259200
        // gives 3 and it does not.
        val days = rest / 86400
        MLog.d(LOG_TAG, "canShowTimer:" + days)
        return days < 3
    }

    fun canShowBanner1(): Boolean {
        dump()
        if (!canShow())
            return false;
        // Banner 1 covers the time before the final three days; once the timer window opens,
        // canShowBanner2 takes over.
        if (canShowTimer()) {
            MLog.d(LOG_TAG, "canShowBanner1:false")
            return false
        }
        // Any answer, yes or no, stops banner 1 for the rest of this auction.
        if (PrefUtils.getBoolean("auction.intrested.yes", false) ||
            PrefUtils.getBoolean("auction.intrested.no", false)
        ) {
            MLog.d(LOG_TAG, "canShowBanner11:false")
            return false
        }

        val count = PrefUtils.getInt("auction.recognition.count", 0)
        // Counts 0 through 3 all show the banner.
        if (count < 4){
            MLog.d(LOG_TAG, "canShowBanner12:true")
            return true
        }
        // after the first three recognitions, show on every fifth one
        val k = count - 3
        MLog.d(LOG_TAG, "canShowBanner13:" + (k % 5 == 0))
        // For example, count 8 gives k = 5 and shows; count 9 gives k = 6 and hides.
        return k % 5 == 0
    }

    companion object {
        const val LOG_TAG = "Catalog:models:Auction:"

        @JvmField
        var DEBUG = true

        @JvmStatic
        fun add_recogn() : Int {
            val count = PrefUtils.getInt("auction.recognition.count", 0) + 1
            PrefUtils.putInt("auction.recognition.count", count)
            add_recogn_today()
            return count

        }

        fun prepare_today_counter() {
            val p = PrefUtils.getString("auction.recognition.today", "")
            MLog.d(LOG_TAG, "today:" + p)
            // The day key is today's date in dd-MM-yyyy; the first call on a new day stores it and
            // zeroes the daily count.
            val now = SimpleDateFormat("dd-MM-yyyy").format(Date())
            MLog.d(LOG_TAG, "now:" + now)
            if (!p.equals(now, true)) {
                PrefUtils.putString("auction.recognition.today", now)
                PrefUtils.putInt("auction.recognition.today.count", 0)
                MLog.d(LOG_TAG, "reset new day")
            }
        }

        fun add_recogn_today(): Int {
            // Checking for a day change first means an earlier day's count is never incremented.
            prepare_today_counter()
            val count = PrefUtils.getInt("auction.recognition.today.count", 0) + 1
            PrefUtils.putInt("auction.recognition.today.count",count)
            MLog.d(LOG_TAG,"count:"+count)
            return count
        }

        /**
         * Removes every counter and answer but not the current auction id, which the constructor
         * writes right after calling this.
         */
        fun resetCounters(){
            PrefUtils.remove ("auction.recognition.count")
            PrefUtils.remove("auction.recognition.today.count")
            PrefUtils.remove("auction.recognition.today")
            PrefUtils.remove("auction.intrested.yes")
            PrefUtils.remove("auction.intrested.no")
            PrefUtils.remove("auction.join.yes")
        }

        fun dumpCounters(){
            if (!DEBUG)
                return
            MLog.d(LOG_TAG, "AUCTION_CURRENT_ID:" + PrefUtils.getLong ("auction.current.id", 0L))
            MLog.d(LOG_TAG, "AUCTION_RECOGNITIONS_COUNT:" + PrefUtils.getInt("auction.recognition.count", 0))
            MLog.d(LOG_TAG, "AUCTION_RECOGNITIONS_TODAY_COUNT:" + PrefUtils.getInt("auction.recognition.today.count", 0))
            MLog.d(LOG_TAG, "AUCTION_INTRESTED_YES:" + PrefUtils.getBoolean("auction.intrested.yes", false))
            MLog.d(LOG_TAG, "AUCTION_INTRESTED_NO:" + PrefUtils.getBoolean("auction.intrested.no", false))
            MLog.d(LOG_TAG, "AUCTION_JOIN_YES:" + PrefUtils.getBoolean("auction.join.yes", false))

        }

        @JvmField
        val CREATOR: Parcelable.Creator<Auction> = object : Parcelable.Creator<Auction> {
            override fun createFromParcel(`in`: Parcel): Auction {
                return Auction(`in`)
            }

            override fun newArray(size: Int): Array<Auction?> {
                return arrayOfNulls(size)
            }
        }

    }

    fun canShowBanner2(): Boolean {
        dump()
                if(!canShow())
            return false
        // Banner 2 applies only inside the final-three-days window and stops once the user has
        // joined.
        if(canShowTimer()) {
            if(PrefUtils.getBoolean("auction.join.yes",false)) {
                MLog.d(LOG_TAG, "canShowBanner21:false")
                return false
            }
            // Refreshing the day key first makes a count left from an earlier day read as 0.
            prepare_today_counter()
            val today_recog_count=PrefUtils.getInt("auction.recognition.today.count", 0)
            // Four or more recognitions today suppress it until the next day.
            if (today_recog_count>3) {
                MLog.d(LOG_TAG, "canShowBanner24:false")
                return false
            }
            if (PrefUtils.getBoolean("auction.intrested.yes", false)) {
                MLog.d(LOG_TAG, "canShowBanner22:true")
                return true
            }
            // Together with the check above, this returns true unless the user answered no without
            // ever answering yes.
            if (!PrefUtils.getBoolean("auction.intrested.no", false) &&
                !PrefUtils.getBoolean("auction.intrested.yes", false)
            ) {
                MLog.d(LOG_TAG, "canShowBanner23:true")
                return true
            }
        }
        MLog.d(LOG_TAG, "canShowBanner23:false")
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeLong(end)
        dest.writeLong(start)
    }

    fun canShow(): Boolean {
        if (!can_show)
            return false;

        if(isEnded())
            return false
        // Without an activity context the country list cannot be read, so nothing is shown.
        val current = UILApplication.getActivityContext() ?: return false
        val currentCountry = UILApplication.getCountryCode()
        val countries = current.resources.getStringArray(R.array.ts_country_code)
        MLog.d(LOG_TAG, "canShow:" + currentCountry)
        for (c in countries) {
            // Codes match ignoring case; an empty array or no match returns false.
            if (c.equals(currentCountry, true)) {
                MLog.d(LOG_TAG, "canShow:true")
                return true
            }
        }
        return false
    }

    /**
     * Yes and no go to separate keys that are not cleared here, so both can end up set;
     * canShowBanner2 checks yes first.
     */
    fun Intrested(yes: Boolean) {
        if (yes) {
            MLog.d(LOG_TAG, "Intrested:" + true)
            PrefUtils.putBoolean("auction.intrested.yes",true)
        } else {
            MLog.d(LOG_TAG, "Intrested:" + false)
            PrefUtils.putBoolean("auction.intrested.no",true)
        }
    }

    fun join() {
        MLog.d(LOG_TAG, "join:" + true)
        PrefUtils.putBoolean("auction.join.yes",true)
    }

    fun getRestEndTime(): String {
        // A non-positive end returns an empty string.
        if (end<=0)
            return ""
        val rest = end-System.currentTimeMillis() / 1000
        MLog.d(LOG_TAG, "rest:" + rest)
        // For example, rest 90061 gives 1 day, 1 hour, 1 min and 1 sec and uses the day form,
        // while 3725 gives 0 days and "01:02:05".
        val days = rest.toInt() / 86400
        val dayRest = rest - 86400 * days
        val hours = dayRest / 3600
        val hourSeconds = hours * 60 * 60
        val hourRest = dayRest - hourSeconds
        val min = hourRest / 60
        val minSeconds = min * 60
        MLog.d(LOG_TAG, "rest:" + (rest - days * 5184000 - hourSeconds * 60 - minSeconds * 60))
        val sec = hourRest - minSeconds

        MLog.d(LOG_TAG, "days:" + days + " hours:" + hours + " min:" + min + " sec:" + sec)
        var rc = ""
        if (days > 0) {
            // The day and hour symbols are string resources, so without an activity context the
            // result stays empty.
            val current = UILApplication.getActivityContext() ?: return rc
            rc = days.toString() + " " + current.resources.getString(R.string.day_symbol) +
                    " " + hours.toString() +
                    " " + current.resources.getString(R.string.hour_symbol)
        } else {
            // With less than a day left, the result is zero-padded hours:minutes:seconds.
            rc = String.format("%1\$02d:%2\$02d:%3\$02d",hours,min,sec)
        }
        return rc
    }

}
