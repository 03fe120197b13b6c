/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter, taking the page
 * count and the pages from that list and titles from an optional titles list.
 */
package com.quamedex.sdjiefqo.kbdwry.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quamedex.sdjiefqo.kbdwry.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
        if(fragments== null)this.fragments = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Titles are used only when present and their count equals the fragment count, e.g. three
     * titles for three fragments.
     */
    private ArrayList<String> titles;
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(titles!=null && titles.size()==fragments.size()) {
            return titles.get(position);
        }else{
            // Otherwise the superclass title is returned, which for a PagerAdapter is null.
            return super.getPageTitle(position);
        }
    }
}
