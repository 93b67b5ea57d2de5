/*
 * Feeds a pager with one full-screen page per message in the given list, labelling each with its
 * one-based place and the total, such as "3/10" for index 2 of a ten-item list.
 */
package inc.behindmask.lovesms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import inc.behindmask.lovesms.data.db.entity.Sms;
import inc.behindmask.lovesms.fragment.FullscreenSmsFragment;

import java.util.ArrayList;

public class SmsVpAdapter extends FragmentStatePagerAdapter {
    /**
     * Stored by reference, so the page count follows the list's current size.
     */
    private ArrayList<Sms> smsList;

    public SmsVpAdapter(FragmentManager fm, ArrayList<Sms> smsList) {
        super(fm);
        this.smsList = smsList;
    }

    @Override
    public Fragment getItem(int position) {
        return FullscreenSmsFragment.Companion.newInstance(smsList.get(position), (position + 1) + "/" + smsList.size());
    }

    @Override
    public int getCount() {
        return smsList.size();
    }
}
