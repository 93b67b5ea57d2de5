/*
 * Supplies a tabbed pager with four message-list pages, one per language key, each built with the
 * same favorites flag given at construction. A position fixes both the page's language and its tab
 * title, so the two switch statements must stay in step when pages are added or reordered.
 */
package inc.behindmask.lovesms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import inc.behindmask.lovesms.data.AppConstants;
import inc.behindmask.lovesms.fragment.SmsFragment;

public class LanguageVpAdapter extends FragmentStatePagerAdapter {
    private static final int ITEM_COUNT = 4;
    /**
     * Passed unchanged into every page's newInstance call.
     */
    private boolean isFavoriteFragment;

    public LanguageVpAdapter(FragmentManager fm, boolean isFavoriteFragment) {
        super(fm);
        this.isFavoriteFragment = isFavoriteFragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SmsFragment.Companion.newInstance(AppConstants.ENGLISH, isFavoriteFragment);
            case 1:
                return SmsFragment.Companion.newInstance(AppConstants.HINDI, isFavoriteFragment);
            case 2:
                return SmsFragment.Companion.newInstance(AppConstants.BANGLISH, isFavoriteFragment);
            case 3:
                return SmsFragment.Companion.newInstance(AppConstants.BANGLA, isFavoriteFragment);
        }
        // Positions outside 0 to 3 yield null; the pager never asks for them while getCount
        // returns ITEM_COUNT.
        return null;
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "English";
            case 1:
                return "Hindi";
            case 2:
                // Position 2 pairs with the BANGLISH key and position 3 with BANGLA in getItem.
                return "Bangla";
            case 3:
                return "বাংলা";
        }
        return null;
    }
}
