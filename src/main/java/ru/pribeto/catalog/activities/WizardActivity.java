/*
 * Shows a three-page first-run guide in a ViewPager2. WizardAdapter builds each page from the
 * IMAGES and TEXTS entries at its position. The Next button moves one page on, or closes the
 * activity from the last page. The page-change callback keeps the button label in step with the
 * page, whether the user swipes or taps.
 */
package ru.pribeto.catalog.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.TextViewWithImages;

/**
 * The first-run guide: pages of an image and a text (layout fragment_wizard), with a Next button
 * that becomes Finish on the last page.
 */
public class WizardActivity extends AppCompatActivity {
    public static final String LOG_TAG = "Catalog:WizardActivity:";
    /**
     * IMAGES and TEXTS are parallel arrays read at the same position. IMAGES.length alone sets the
     * page count, so TEXTS needs at least as many entries or onBindViewHolder fails on the extra
     * page.
     */
    private static final int[] IMAGES = {R.drawable.ic_photo_black, R.drawable.ic_coins, R.drawable.logo};
    private static final int[] TEXTS = {R.string.wizard_page1, R.string.wizard_page2, R.string.wizard_page3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, "onCreate");
        // The stored language code goes to MainActivity.set_Language before setContentView, so
        // whatever it changes is already in place when the layout and its strings are inflated.
        MainActivity.set_Language(WizardActivity.this, PrefUtils.getString("language.code", ""));
        setContentView(R.layout.activity_wizard);

        ViewPager2 pager = findViewById(R.id.pagerWizard);
        pager.setAdapter(new WizardAdapter());
        Button btnNext = findViewById(R.id.btnWizardNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions start at 0. Example with 3 pages: on position 1, next is 2, which is
                // below 3, so the pager shows the last page. A tap there gives 3, which ends the
                // activity.
                int next = pager.getCurrentItem() + 1;
                if (next < IMAGES.length) {
                    pager.setCurrentItem(next);
                } else {
                    finish();
                }
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes as well as button taps. The label reads Finish only at position
                // IMAGES.length - 1, which is 2 here.
                btnNext.setText(position == IMAGES.length - 1 ? R.string.wizard_finish : R.string.wizard_next);
            }
        });
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        private final ImageView ivWizard;
        private final TextViewWithImages wizardText;

        public PageHolder(View view) {
            super(view);
            ivWizard = view.findViewById(R.id.ivWizard);
            wizardText = view.findViewById(R.id.wizardText);
        }
    }

    private static class WizardAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The page is inflated with the parent's layout params but not attached, because the
            // RecyclerView adds the view itself.
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_wizard, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.ivWizard.setImageResource(IMAGES[position]);
            holder.wizardText.setText(TEXTS[position]);
        }

        @Override
        public int getItemCount() {
            return IMAGES.length;
        }
    }
}
