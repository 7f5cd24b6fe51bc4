/*
 * Shows a purchase page with a pager of promotional pages that advances on its own and tab dots
 * that follow the selected page. It also shows three pay options, a service link, an info line and
 * an optional VIP line. initView is protected and the pager and text fields are shared, so a
 * subclass can keep this setup and replace the pages and text. Clicks turn into order or screen
 * events through the base fragment's sendType and sendEvent.
 */
package born.main;

import adapter.Hwk_Adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.entitys.FragEvents;

public class HwGiftFrag extends Hwd_EventFrag implements View.OnClickListener{

    protected ViewPager mViewPager;
    private LinearLayout mTabList;
    private View mPay0;
    private View mPay1;
    private View mPay2;
    protected TextView mInfo;
    protected TextView mVip;
    private View mServer;

    /**
     * Message 0 moves the pager one page on; onResume and onPageSelected schedule it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_gift,null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts auto-advance one second after the page resumes; onPause removes any pending
        // advance, so nothing moves while paused.
        mHandler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(0);
    }

    protected void initView(View view){
        mViewPager= (ViewPager) view.findViewById(R.id.vp_vip_top);
        Hwk_Adapter adapter=new Hwk_Adapter(getActivity());
        adapter.setData(new String[]{"快购买玫瑰来看我的私房照片","有了玫瑰我的私房照你就能随便看了，好害羞！"},new int[]{R.drawable.hw_ic_ad_0,R.drawable.hw_ic_ad_1});
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Each selection, by swipe or by auto-advance, drops the pending advance and
                // schedules the next one 2.4 seconds later, so a manual swipe restarts the
                // countdown.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0,2400);
                for (int i=0;i<mTabList.getChildCount();i++){
                    // The modulo maps the position onto the dots: with three dots, position 4
                    // selects dot 1 and clears the rest.
                    mTabList.getChildAt(i).setSelected(i==position%mTabList.getChildCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Looked up after the listener is added; this works because the listener only reads it
        // when a page is selected.
        mTabList=(LinearLayout) view.findViewById(R.id.ll_bit_list);

        mPay0=view.findViewById(R.id.h_ll_gp0);
        mPay0.setOnClickListener(this);
        mPay1=view.findViewById(R.id.h_ll_gp1);
        mPay1.setOnClickListener(this);
        mPay2=view.findViewById(R.id.h_ll_gp2);
        mPay2.setOnClickListener(this);
        mServer=view.findViewById(R.id.tv_pay_server);
        mServer.setOnClickListener(this);

        mInfo = (TextView) view.findViewById(R.id.tv_pay_info);
        SpannableStringBuilder spannableString = new SpannableStringBuilder("[玫瑰特权] 购买玫瑰可以与1位MM无限制聊天");
        // Range 0 to 7 covers the bracketed tag and the space after it.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mInfo.setText(spannableString);

        mVip = (TextView) view.findViewById(R.id.tv_pay_vip);
        // The VIP line exists only in layouts that contain tv_pay_vip; otherwise the view is null
        // and this block is skipped.
        if (mVip != null){
            mVip.setOnClickListener(this);

            SpannableStringBuilder spannableStringVip = new SpannableStringBuilder("（需要解锁更多美女需要开通VIP）");
            // Range 13 to 16 colours the three letters VIP blue.
            spannableStringVip.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVip.setText(spannableStringVip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The first to third options send order types 2, 1 and 0.
            case R.id.h_ll_gp0:sendType(FragEvents.Flag_Order,2);break;
            case R.id.h_ll_gp1:sendType(FragEvents.Flag_Order,1);break;
            case R.id.h_ll_gp2:sendType(FragEvents.Flag_Order,0);break;
            case R.id.tv_pay_server:sendEvent(FragEvents.FLag_Server);break;
            case R.id.tv_pay_vip: sendEvent(FragEvents.Action_VIP);break;
        }
    }
}
