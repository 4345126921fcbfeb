/*
 * Shows a four-page swipeable guide. Each row of guideImages becomes one GuideFragment, built on
 * demand by the inner adapter, and the circle indicator tracks the same ViewPager. Only the last
 * page is told to show its start button. The base-class hooks isStatisticsEnabled and
 * isLoadingBarAllowed both answer false.
 */
package com.solnotor.gezi.ui.activities.guide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitato.lib_core.widget.support.CircleIndicator;
import com.solnotor.gezi.R;

import unnamed.FragmentPagerBase;
import unnamed.LoadingBarActivity;
import unnamed.ViewScrollHelper;
import unnamed.WindowStyler;

public class GuideActivity extends LoadingBarActivity {
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;

    private GuidePagerAdapter pagerAdapter;
    /**
     * Each row is one page, as {title image, content image}. Row order is page order, and getCount
     * reads the array length, so adding a row adds a page.
     */
    private int[][] guideImages = {
            {R.drawable.guide_04, R.drawable.guide_02},
            {R.drawable.guide_05, R.drawable.guide_07},
            {R.drawable.guide_06, R.drawable.guide_08},
            {R.drawable.guide_03, R.drawable.guide_01}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowStyler.apply(getWindow());
        setContentView(R.layout.activity_guide);
        // Has to run after setContentView, because the bound pager and indicator fields stay null
        // until the layout exists.
        ButterKnife.bind(this);

        pagerAdapter = new GuidePagerAdapter(getFragmentManager(), guideImages);
        mViewPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so one neighbour on each side is still kept
        // alive.
        mViewPager.setOffscreenPageLimit(0);
        indicator.setViewPager(mViewPager);
        ViewScrollHelper.disableEdgeEffects(mViewPager);
    }



    @Override
    public boolean isStatisticsEnabled() {
        return false;
    }

    @Override
    public boolean isLoadingBarAllowed() {
        return false;
    }

    class GuidePagerAdapter extends FragmentPagerBase {
        private int[][] pageResourceIds;

        public GuidePagerAdapter(FragmentManager fm, int[][] pageResourceIds) {
            super(fm);
            this.pageResourceIds = pageResourceIds;
        }

        @Override
        public Fragment getItem(int position) {
            // Flags only the final index: with four rows, position 3 gets true and positions 0 to
            // 2 get false.
            return GuideFragment.newInstance(
                    pageResourceIds[position][0], pageResourceIds[position][1],
                    position == pageResourceIds.length - 1);
        }

        @Override
        public int getCount() {
            return pageResourceIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
