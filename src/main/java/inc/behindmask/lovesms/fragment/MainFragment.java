/*
 * Shows a tab strip over a pager of four language pages. After the view is inflated it builds the
 * adapter from the is_favorite argument, then binds pager and tabs; initVariable must run before
 * initView because initView hands the adapter to the pager.
 */
package inc.behindmask.lovesms.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import inc.behindmask.lovesms.R;
import inc.behindmask.lovesms.adapter.LanguageVpAdapter;
import inc.behindmask.lovesms.data.AppConstants;

public class MainFragment extends Fragment {
    private LanguageVpAdapter vpAdapter;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVariable();
        initView(view);
    }

    private void initVariable() {
        // Child manager so the language pages belong to this fragment and go away with it.
        // The favorites screen is this fragment with the argument is_favorite set.
        vpAdapter = new LanguageVpAdapter(getChildFragmentManager(),
                getArguments() != null && getArguments().getBoolean(AppConstants.IS_FAVORITE));
    }

    private void initView(@NonNull View view) {
        TabLayout tabs = view.findViewById(R.id.tabs);
        ViewPager vpSMS = view.findViewById(R.id.viewpager);
        vpSMS.setAdapter(vpAdapter);
        // A limit of 4 with four pages keeps every page alive, so none is torn down and rebuilt
        // while swiping between tabs.
        vpSMS.setOffscreenPageLimit(4);
        // Tab titles come from the adapter's getPageTitle, so this must follow setAdapter.
        tabs.setupWithViewPager(vpSMS);
    }
}
