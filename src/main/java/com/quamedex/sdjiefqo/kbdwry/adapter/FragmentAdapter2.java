/*
 * Feeds a given list of fragments to ViewPager2 through FragmentStateAdapter, one page per list
 * entry.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {

    private ArrayList<BaseFragment> fragments;

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * The constructor is protected, and the list is stored as given, so it must not be null.
     */
    protected FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }
}
