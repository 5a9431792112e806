/*
 * Supplies the introduction pager's pages by position: the pager asks getCount for how many there
 * are and getItem for each one.
 */
package com.qualerex.paas.Activity.Introduction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The four intro pages, in order.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {

    public IntroPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Intro_first_fragment();
            case 1:
                return new IntroSecondFragment();
            case 2:
                return new IntroThirdFragment();
            // Any position other than 0 to 2 lands here, so position 3, and any index outside 0 to
            // 3, gives the fourth page.
            default:
                return new IntroForthFragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the number of distinct pages in getItem.
        return 4;
    }
}
