/*
 * Shows the market tab: a ViewPager with two child pages, LoanNewFragment at index 0 and
 * CreditFragment at index 1, backed by this fragment's child FragmentManager. A RadioGroup and the
 * pager follow each other. Checking a radio button moves the pager, and swiping checks the button
 * at the same index. So the order of the group's child views must match the order of the fragments
 * list.
 */
package com.velvaren.credit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvaren.credit.R;
import com.velvaren.credit.util.MyLog;

import java.util.ArrayList;

/**
 * 市场页面
 */


public class CMarketFragment extends CBaseFragment {

    private RadioGroup rgpMarket;
    private RadioButton rbtLoan;
    private RadioButton rbtCredit;
    private ViewPager mviewpager;
    /**
     * Page order matters: index 0 is loan and index 1 is credit, matching the radio handler and
     * getChildAt in the page listener.
     */
    private ArrayList<Fragment> fragments;
    private LoanNewFragment loanFragment;
    private CreditFragment creditFragment;
        private FragmentManager manager;
    private FragmentActivity mContext;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The child fragment manager nests the pages inside this fragment instead of the activity.
        manager = getChildFragmentManager();
        mContext=getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_market, null);
        initUI(view);
        setListenter();

        return view;
    }
    private void setListenter() {
        mviewpager.setOnPageChangeListener(new PagerChangeListener());
        rgpMarket.setOnCheckedChangeListener(new MenuCheckedChangeListener());

        // initUI must run before this, because the adapter reads the fragments list it fills.
        mviewpager.setAdapter(new ViewpagerAdaper(manager));
    }

    private void initUI(View view) {
        rgpMarket = (RadioGroup) view.findViewById(R.id.rgp_market);
        rbtLoan = (RadioButton) view.findViewById(R.id.rbt_loan);
        rbtCredit = (RadioButton) view.findViewById(R.id.rbt_credit);
        mviewpager = (ViewPager) view.findViewById(R.id.mviewpager);

        // A new list and new page fragments are made each time the view is created.
        fragments = new ArrayList<Fragment>();
        loanFragment = new LoanNewFragment();
        creditFragment = new CreditFragment();
        fragments.add(loanFragment);
        fragments.add(creditFragment);


    }

    @Override
    public void onClick(View v) {

    }
    @Override
    protected void onVisible() {
        super.onVisible();
        MyLog.d("dd", "CMarketFragment--------onVisible");
    }

    private class MenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.rbt_loan:
                    mviewpager.setCurrentItem(0);
                    break;
                case R.id.rbt_credit:
                    mviewpager.setCurrentItem(1);
                    break;
            }
        }
    }
    private class PagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // getChildAt assumes the radio buttons are direct children of the group in page order.
            // setChecked fires onCheckedChanged, which calls setCurrentItem with the same index.
            RadioButton menuRadioButton = (RadioButton) rgpMarket.getChildAt(position);
            menuRadioButton.setChecked(true);
            mviewpager.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ViewpagerAdaper extends FragmentPagerAdapter {
        public ViewpagerAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * With an empty body, the adapter does not remove pages that leave the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
