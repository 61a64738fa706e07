/*
 * Builds a two-tab pager whose pages are chosen by an integer flag given to newInstance.
 * SubjectAdapter creates one child fragment per page, and tells it subject 1 for position 0 or
 * subject 2 for position 1. TabLayoutMediator labels the tabs, and the tab listener writes the
 * chosen subject into the static UILApplication.mSubjectId. onCreateView reads that same static
 * field to open on the matching page. mFragments keeps the created children so getCurrentFragment
 * can return the one on screen.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class TabsFragment extends Fragment {

    public static final String LOG_TAG = "Catalog:TabsFrg:";

    /**
     * Selects the child fragment type built by SubjectAdapter and whether the share menu item is
     * shown; it is restored from the arguments in onCreate.
     */
    private int mFlag = 0;
    private MainActivity mActivity = null;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private SubjectAdapter mSubjectAdapter;
    /**
     * Maps pager position (0 or 1) to the child fragment created for it; filled only in
     * SubjectAdapter.createFragment.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

    public static TabsFragment newInstance(int flag) {

        TabsFragment fragment = new TabsFragment();
        // The flag is set on the field for immediate use and also stored in the arguments, because
        // the system rebuilds a fragment with its no-arg constructor and only the Bundle survives.
        fragment.mFlag = flag;
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be a MainActivity, otherwise this cast throws ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Flag 104 is the ExportFragment pages, so leaving this screen clears the stored
        // export.backup_checked value to 0.
        if (mFlag == 104)
            PrefUtils.putLong("export.backup_checked", 0L);

        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the current mFlag when the key is absent.
        if (getArguments() != null)
            mFlag = getArguments().getInt("flag", mFlag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        mTabLayout = rootView.findViewById(R.id.tabLayout);
        mViewPager = (ViewPager2) rootView.findViewById(R.id.viewPager);
        // The adapter gets its own copy of the flag, so changing mFlag later does not affect pages
        // already being built.
        mSubjectAdapter = new SubjectAdapter(this, mFlag);
        mViewPager.setAdapter(mSubjectAdapter);

        new TabLayoutMediator(mTabLayout, mViewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                        // Position 1 (subject 2) gets the banknote icon and label; every other
                        // position, in practice position 0, gets the coin one.
                        if (position + 1 == 2) {

                            tab.setIcon(R.drawable.ic_banknotes);
                            tab.setText(R.string.tab_banknote);

                        } else {

                            tab.setIcon(R.drawable.ic_coins);
                            tab.setText(R.string.tab_coin);
                        }
                    }
                }).attach();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                // Subject ids are one-based: tab 0 → subject 1, tab 1 → subject 2.
                long subjectId = position + 1;

                // The analytics event is sent only on a real change, so reselecting or restoring
                // the same tab does not report a mode switch.
                if (subjectId != UILApplication.mSubjectId) {
                    UILApplication.mSubjectId = subjectId;


                    if (UILApplication.mSubjectId == 2) {
                        UILApplication.reportEvent("ChangeModeCoinToBon");
                    } else {
                        UILApplication.reportEvent("ChangeModeBonToCoin");
                    }
                }

                mViewPager.setCurrentItem(position, true);
                MLog.d(LOG_TAG, "onTabSelected position=" + subjectId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                MLog.d(LOG_TAG, "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MLog.d(LOG_TAG, "onTabReselected");
            }
        });

        // Opens on the page of the globally remembered subject, e.g. mSubjectId 2 → item 1, the
        // banknote tab. This keeps the page the same across screens that share
        // UILApplication.mSubjectId.
        mViewPager.setCurrentItem((int) UILApplication.mSubjectId - 1, true);

        return rootView;
    }

    public class SubjectAdapter extends FragmentStateAdapter {

        int flag;

        public SubjectAdapter(TabsFragment fragment, int flag) {
            super(fragment);
            this.flag = flag;
        }

        @Override
        public int getItemCount() {
            // Always two pages, one per subject.
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {

            MLog.d(LOG_TAG, "createFragment position=" + (position + 1));

            // Each branch creates the fragment type for its flag, records it in mFragments and
            // sets the subject from the position. Any flag not listed, such as 1 to 5, falls
            // through to CountryFragment, which also receives the flag itself.
            if (flag == 103) {

                CollectionsFragment cf = CollectionsFragment.newInstance();
                mFragments.put(position, cf);

                if (position == 1)
                    cf.setSubject(2);
                else
                    cf.setSubject(1);

                return cf;

            } else if (flag == 102) {

                SearchFragment sf = SearchFragment.newInstance();
                mFragments.put(position, sf);

                if (position == 1)
                    sf.setSubject(2);
                else
                    sf.setSubject(1);

                return sf;

            } else if (flag == 104) {

                ExportFragment ef = ExportFragment.newInstance();
                mFragments.put(position, ef);

                if (position == 1)
                    ef.setSubject(2);
                else
                    ef.setSubject(1);

                return ef;

            } else if (flag == 105) {

                StatCommonFragment scf = StatCommonFragment.newInstance();
                mFragments.put(position, scf);

                if (position == 1)
                    scf.setSubject(2);
                else
                    scf.setSubject(1);

                return scf;

            } else if (flag == 106) {

                StatDetailFragment sdf = StatDetailFragment.newInstance();
                mFragments.put(position, sdf);

                if (position == 1)
                    sdf.setSubject(2);
                else
                    sdf.setSubject(1);

                return sdf;

            } else {

                CountryFragment cf = CountryFragment.newInstance();
                mFragments.put(position, cf);

                if (position == 1) {

                    cf.setFlag(flag);
                    cf.setSubject(2);

                } else {

                    cf.setFlag(flag);
                    cf.setSubject(1);
                }

                return cf;
            }
        }
    }

    public Fragment getCurrentFragment() {
        int position = mViewPager.getCurrentItem();
        MLog.d(LOG_TAG, "current idx=" + position);
        // SparseArray.get returns null when createFragment has not yet run for this position.
        return mFragments.get(position);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        MLog.d(LOG_TAG, "onPrepareOptionsMenu");

        // && binds tighter than ||, so this reads (1 ≤ mFlag ≤ 5) or mFlag == 103. For example, 3
        // and 103 show the share item, while 104 leaves the menu item as it was.
        if ((mFlag >= 1) &&
                (mFlag <= 5) ||
                (mFlag == 103)) {
            menu.findItem(R.id.action_share_collection).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");
        // Handle item selection
        if (item.getItemId() == R.id.action_share_collection) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume subject=" + UILApplication.mSubjectId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause subject=" + UILApplication.mSubjectId);
    }
}
