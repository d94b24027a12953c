/*
 * Feeds a ViewPager with titled fragments registered through addItemFragment, returning the stored
 * fragment and its tab title for each page. Pages appear in the order they were added.
 */
package com.belvinor.school.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class LibraryTabAdapter extends FragmentStatePagerAdapter {
   /**
    * Fill this through addItemFragment before attaching the adapter, because adding does not call
    * notifyDataSetChanged.
    */
   ArrayList<TitleFragmentItem> dataList=new ArrayList<>();
    public LibraryTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building a new fragment on each call.
        return dataList.get(position).fragment;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return dataList.get(position).title;
    }

    public void addItemFragment(String title,Fragment fragment){
        dataList.add(new TitleFragmentItem(title,fragment));
    }
    class TitleFragmentItem{
        String title;
        Fragment fragment;
        TitleFragmentItem(String title,Fragment fragment){
            this.title=title;
            this.fragment=fragment;
        }
    }
}
