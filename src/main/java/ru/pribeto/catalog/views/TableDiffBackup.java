/*
 * Shows two sets of backup statistics side by side, one local and one remote, as a table inflated
 * from a layout resource, plus two optional message lines. The constructors inflate the layout and
 * cache every cell. buildTable then fills both columns in one pass, and the message setters reveal
 * text rows that start hidden.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.models.Backup_stat;

public class TableDiffBackup extends RelativeLayout {

    private TextView tvMessageTop;
    private TextView tvMessageBottom;
    private TextView tvLocalCollection;
    private TextView tvLocalWant;
    private TextView tvLocalSell;
    private TextView tvLocalExchange;
    private TextView tvLocalNeednot;
    private TextView tvLocalChanged;
    private TextView tvRemoteCollection;
    private TextView tvRemoteWant;
    private TextView tvRemoteSell;
    private TextView tvRemoteExchange;
    private TextView tvRemoteNeednot;
    private TextView tvRemoteChanged;

    public TableDiffBackup(Context context) {
        super(context);
        initViews(context);
    }

    public TableDiffBackup(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates with this view as the parent, so the layout's children attach directly under this
     * RelativeLayout. Each cell is then looked up once, so later updates skip repeated lookups.
     */
    private void initViews(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.table_diff_backup, this);
        tvMessageTop = layoutView.findViewById(R.id.tvMessageTop);
        tvMessageBottom = layoutView.findViewById(R.id.tvMessageBottom);
        // Both message rows start GONE so they take no space until a caller supplies text; nothing
        // here hides them again.
        tvMessageTop.setVisibility(GONE);
        tvMessageBottom.setVisibility(GONE);
        tvLocalCollection = layoutView.findViewById(R.id.tvLocalCollection);
        tvLocalWant = layoutView.findViewById(R.id.tvLocalWant);
        tvLocalSell = layoutView.findViewById(R.id.tvLocalSell);
        tvLocalExchange = layoutView.findViewById(R.id.tvLocalExchange);
        tvLocalNeednot = layoutView.findViewById(R.id.tvLocalNeednot);
        tvLocalChanged = layoutView.findViewById(R.id.tvLocalChanged);
        tvRemoteCollection = layoutView.findViewById(R.id.tvRemoteCollection);
        tvRemoteWant = layoutView.findViewById(R.id.tvRemoteWant);
        tvRemoteSell = layoutView.findViewById(R.id.tvRemoteSell);
        tvRemoteExchange = layoutView.findViewById(R.id.tvRemoteExchange);
        tvRemoteNeednot = layoutView.findViewById(R.id.tvRemoteNeednot);
        tvRemoteChanged = layoutView.findViewById(R.id.tvRemoteChanged);
    }

    /**
     * Both arguments must be non-null, because every field is read without a check. Counts are
     * written as plain decimal text, and changed is taken as milliseconds since the epoch.
     */
    public void buildTable(Backup_stat statLocal, Backup_stat statRemote) {
        // One formatter with short date and short time styles serves both timestamps, so local and
        // remote values print in the same locale pattern and in the device's default time zone.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getDefault());

        tvLocalCollection.setText(String.valueOf(statLocal.collection));
        tvLocalWant.setText(String.valueOf(statLocal.want));
        tvLocalSell.setText(String.valueOf(statLocal.sell));
        tvLocalExchange.setText(String.valueOf(statLocal.exchange));
        tvLocalNeednot.setText(String.valueOf(statLocal.neednot));
        tvLocalChanged.setText(df.format(new Date(statLocal.changed)));

        tvRemoteCollection.setText(String.valueOf(statRemote.collection));
        tvRemoteWant.setText(String.valueOf(statRemote.want));
        tvRemoteSell.setText(String.valueOf(statRemote.sell));
        tvRemoteExchange.setText(String.valueOf(statRemote.exchange));
        tvRemoteNeednot.setText(String.valueOf(statRemote.neednot));
        tvRemoteChanged.setText(df.format(new Date(statRemote.changed)));
    }

    /**
     * Replaces any earlier top message and makes the row visible; the bottom setter below works
     * the same way.
     */
    public void setMessageTop(String msg) {
        tvMessageTop.setText(msg);
        tvMessageTop.setVisibility(VISIBLE);
    }

    public void setMessageBottom(String msg) {
        tvMessageBottom.setText(msg);
        tvMessageBottom.setVisibility(VISIBLE);
    }

}
