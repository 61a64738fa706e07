/*
 * Renders one selectable tariff card: its name, a price line built from billing price data, a
 * colored background, and markers for the current and the selected plan. A caller first passes the
 * id, plan, name and price to setTariff. setCurrent and set_selected then toggle the markers, and
 * selecting one card clears the selection on each sibling card in the same LinearLayout. Cards
 * with id 0 ignore both toggles.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.services.Billing;
import ru.pribeto.catalog.utils.MLog;

public class TariffView extends LinearLayout {
    public static final String LOG_TAG = "Catalog:TariffView:";
    ImageView ivCheckbox;
    TextView tvTariff;
    TextView tvPrice;
    TextView tvHeader;
    CardView viewCurrent;
    CardView layoutTariff;
    LayoutInflater inflater;
    MainActivity mActivity;
    /**
     * Zero until setTariff runs; setCurrent and set_selected do nothing while it stays zero.
     */
    int mTariffId = 0;
    String mTariffPlan;
    String mTariffName;
    boolean isCurrent = false;
    boolean isSelected = false;


    public TariffView(Context context) {
        super(context);
        initViews(context);
    }

    public TariffView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The hosting context must be a MainActivity, otherwise this cast throws; the activity is
        // used to read string resources.
        mActivity = (MainActivity) context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.item_tariff_block, this);

        layoutTariff = layoutView.findViewById(R.id.layoutTariff);
        viewCurrent = layoutView.findViewById(R.id.viewCurrent);

        tvHeader = layoutView.findViewById(R.id.tvHeader);
        tvTariff = layoutView.findViewById(R.id.tvTariff);
        tvPrice = layoutView.findViewById(R.id.tvPrice);

        ivCheckbox = layoutView.findViewById(R.id.ivCheckbox);

        // INVISIBLE rather than GONE keeps each marker's space reserved, so the card does not
        // change size when a marker appears.
        viewCurrent.setVisibility(INVISIBLE);
        tvHeader.setVisibility(INVISIBLE);
        ivCheckbox.setVisibility(INVISIBLE);

        MLog.d(LOG_TAG, "initViews");
    }

    public int getTariffId() {
        return mTariffId;
    }
    public String getTariffName() {
        return mTariffName;
    }
    public String getTariffPlan() {
        return mTariffPlan;
    }
    public boolean isCurrent() {
        return isCurrent;
    }

    public void setTariff(int tariffId, String tariffPlan, String tariffName, Billing.Price price) {
        mTariffId = tariffId;
        mTariffPlan = tariffPlan;
        mTariffName = tariffName;

        tvTariff.setText(tariffName);

        // 3: yearly plan, shown with its price per month
        if (mTariffId == 3) {
            // Micro-units are divided by 12 months and by one million, so amountMicros
            // 1,200,000,000 gives 100.0 per month.
            double month_price = price.amountMicros / 12.0 / 1000000.0;
            MLog.d(LOG_TAG, "price: "+ month_price);
            tvHeader.setText(mActivity.getString(R.string.purchase_period_year) + " - " + price.formattedPrice);

            // When the formatted price splits on whitespace into exactly two parts, the second
            // part is reused as the currency label; any other shape falls back to the billing
            // currency code.
            String[] words = price.formattedPrice.split("\\s+");
            String currencyCode = words.length == 2 ? words[1] : price.currencyCode;
            tvHeader.setVisibility(VISIBLE);
            tvPrice.setText(Config.round(month_price, 2) + " " + currencyCode + " / " + mActivity.getString(R.string.purchase_period_month));

            layoutTariff.setBackgroundResource(R.drawable.tariff_proplus_bg);


        // 2: monthly plan
        } else if (mTariffId == 2) {
            tvPrice.setText(price.formattedPrice + " / " + mActivity.getString(R.string.purchase_period_month));
            layoutTariff.setBackgroundResource(R.drawable.tariff_pro_bg);

        } else {
            // Any id other than 2 or 3, including the default 0, is shown as free with the basic
            // background.
            tvPrice.setText(mActivity.getString(R.string.price_free));
            layoutTariff.setBackgroundResource(R.drawable.tariff_basic_bg);
        }
    }

    public void setCurrent(boolean current) {
        if (mTariffId == 0) return;
        isCurrent = current;
        viewCurrent.setVisibility(current ? VISIBLE : INVISIBLE);
    }

    public void set_selected(boolean selected) {
        if (mTariffId == 0) return;

        isSelected = selected;

        if(selected) {
            ivCheckbox.setVisibility(VISIBLE);
            setSelected(true);
            // The parent must be a LinearLayout whose children are all TariffView, or the casts
            // below throw. Deselecting a sibling takes the else branch, so the loop does not
            // recurse further; siblings with id 0 return early and keep their state.
            LinearLayout parent = (LinearLayout)getParent();

            for (int i=0; i < parent.getChildCount(); ++i)
            {
                TariffView childView = (TariffView)parent.getChildAt(i);
                MLog.d(LOG_TAG, "for children tariff_id: " + childView.getTariffId());
                if(childView != this) {
                    MLog.d(LOG_TAG, "for children tariff_id: " + childView.getTariffId() + " setSelected -> false");
                    childView.set_selected(false);
                }
            }
        } else {
            ivCheckbox.setVisibility(INVISIBLE);
            setSelected(false);
        }
    }

    /**
     * Wraps the listener so it receives this TariffView rather than the inner card that was
     * tapped; passing null removes the click handler.
     */
    public void setClickListener(final OnClickListener listener) {
        if(listener == null) {
            layoutTariff.setOnClickListener(null);
        } else {
            layoutTariff.setOnClickListener(v -> {
                listener.onClick(TariffView.this);
            });
        }
    }
}
