/*
 * Feeds a pager with one full-screen page per image and keeps weak handles to the page fragments
 * currently attached, so a caller can reach the live page at a position. instantiateItem records a
 * handle, destroyItem drops it, and getFragment reads it.
 */
package inc.behindmask.lovesms.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import inc.behindmask.lovesms.fragment.FullscreenWallpaperFragment;
import inc.behindmask.lovesms.model.Image;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WallpaperVpAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references, so this map never keeps a fragment alive after the pager lets it go.
     */
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();
    private ArrayList<Image> imageList;

    public WallpaperVpAdapter(FragmentManager fm, ArrayList<Image> imageList) {
        super(fm);
        this.imageList = imageList;
    }

    @Override
    public Fragment getItem(int position) {
        return FullscreenWallpaperFragment.Companion.newInstance(imageList.get(position));
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        // Recorded here rather than in getItem so the map covers fragments the superclass hands
        // back already made as well as fresh ones.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        instantiatedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getFragment(int position) {
        WeakReference<Fragment> wr = instantiatedFragments.get(position);
        // Returns null when the position is not attached or its fragment has already been
        // collected.
        if (wr != null) {
            return wr.get();
        } else {
            return null;
        }
    }
}
