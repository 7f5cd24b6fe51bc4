/*
 * Reuses the gift page's setup for a VIP card page. It inflates its own layout and lets the parent
 * wire the pager, tab dots, pay options and info text, then replaces the pager's pages and the
 * info text with its own. Its click handler maps the same three pay option ids to order types 5, 4
 * and 3 instead of the parent's 2, 1 and 0.
 */
package born.main;

import adapter.Hwk_Adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

import libs.entitys.FragEvents;

public class HwCardFrag extends HwGiftFrag{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView is called here because this class inflates a different layout from the parent
        // and so does not call super.onCreateView.
        View view=inflater.inflate(R.layout.hw_fg_card,null);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        // Must run first: it finds mViewPager and mInfo and attaches the page listener and
        // auto-advance handling, and these stay attached when the adapter is swapped below.
        super.initView(view);
        Hwk_Adapter adapter=new Hwk_Adapter(getActivity());
        adapter.setData(new String[]{"成为VIP就可以随时查看我的动态咯，好害羞！","我的私照让你尽收眼底，可不许发给别人看哦！","可以与我深夜漫聊，更有海量美女等你撩！"},new int[]{R.drawable.hw_ic_ad_2,R.drawable.hw_ic_ad_3,R.drawable.hw_ic_ad_4});
        // Replaces the two-page adapter the parent set, so this pager shows three entries.
        mViewPager.setAdapter(adapter);
        {
            SpannableStringBuilder spannableString = new SpannableStringBuilder("[特权01]VIP用户解锁聊天人数限制");
            // Range 0 to 6 colours the six-character bracketed tag, such as [特权01], and leaves the
            // rest of the line in the default colour.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // setText replaces the parent's single info line; each later block appends a newline
            // and one more line, giving four lines in all.
            mInfo.setText(spannableString);
        }{
            SpannableStringBuilder spannableString = new SpannableStringBuilder("[特权02]VIP用户可查看异性相册");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mInfo.append("\n");
            mInfo.append(spannableString);
        }{
            SpannableStringBuilder spannableString = new SpannableStringBuilder("[特权03]VIP用户可查看异性联系方式");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mInfo.append("\n");
            mInfo.append(spannableString);
        } {
            SpannableStringBuilder spannableString = new SpannableStringBuilder("[特权04]VIP用户获得更多推送曝光机会");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mInfo.append("\n");
            mInfo.append(spannableString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Order types 5, 4 and 3 go to the first, second and third options; the parent's
            // tv_pay_vip case is not handled here.
            case R.id.h_ll_gp0: sendType(FragEvents.Flag_Order,5);break;
            case R.id.h_ll_gp1: sendType(FragEvents.Flag_Order,4);break;
            case R.id.h_ll_gp2:sendType(FragEvents.Flag_Order,3);break;
            case R.id.tv_pay_server:sendEvent(FragEvents.FLag_Server);break;
        }
    }
}
