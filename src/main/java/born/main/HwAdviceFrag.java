/*
 * Runs a spin-the-pointer match screen: six blurred avatars surround a pointer, a random spin
 * picks one slot, and the chat button then opens the profile shown in that slot. A banner pager
 * above advances on its own over an endless page count. All delayed work goes through mHandler.
 * Message 0 advances the banner and 3 starts a spin. After a spin ends, 1 and then 2 swap the
 * start button for restart and chat. The stopped slot is kept in index and the slot-to-entry
 * offset in rIndex, and the avatar loads and the chat button map slots to cacheList entries with
 * the same formula.
 */
package born.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;

import reviews.widget.CircleImageView;

import sers.Hwe_NotiSer;

import widget.views.RoundImageView;

public class HwAdviceFrag extends Hwd_EventFrag {

    private List<Hwg_InfoEntity> cacheList;
    private ViewPager mViewPager;
    private LinearLayout mTabList;
    private View pointer;

    /**
     * Filled by initView; initData and the restart button load their images.
     */
    private CircleImageView[] avatars = new CircleImageView[6];
    /**
     * True while the pointer animation runs; start and restart do nothing then.
     */
    private boolean animRun = false;
    /**
     * Slot the last spin stopped on, 0 to 5, read later by the chat button.
     */
    private int index = 0;
    /**
     * Offset added when mapping a slot to a cacheList entry; it changes only on restart.
     */
    private int rIndex = 3;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Each advance fires onPageSelected, which queues the next one, so once
                    // started the banner keeps moving.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
                break;

                case 1: {
                    // Together with the 500 ms wait in onAnimationEnd, the buttons swap about a
                    // second after a spin ends.
                    sendEmptyMessageDelayed(2, 500);
                }
                break;

                case 2: {
                    // After the first spin the start button stays hidden; later spins come from
                    // restart through message 3.
                    getView().findViewById(R.id.h_a_start).setVisibility(View.GONE);
                    getView().findViewById(R.id.h_a_restart).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.h_a_chat).setVisibility(View.VISIBLE);
                }
                break;

                case 3: {
                    getRotate();
                }
                break;
            }
        }
    };

    private Toast mToast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_advice, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        avatars[0] = view.findViewById(R.id.h_r_s0);
        avatars[1] = view.findViewById(R.id.h_r_s1);
        avatars[2] = view.findViewById(R.id.h_r_s2);
        avatars[3] = view.findViewById(R.id.h_r_s3);
        avatars[4] = view.findViewById(R.id.h_r_s4);
        avatars[5] = view.findViewById(R.id.h_r_s5);
        pointer = view.findViewById(R.id.h_r_pointer);

        view.findViewById(R.id.h_a_start).setOnClickListener(this);
        view.findViewById(R.id.h_a_restart).setOnClickListener(this);
        view.findViewById(R.id.h_a_chat).setOnClickListener(this);
        view.findViewById(R.id.h_a_set).setOnClickListener(this);

        mTabList = view.findViewById(R.id.h_a_bits);
        mViewPager = view.findViewById(R.id.h_a_top);
        mViewPager.setAdapter(new TopAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Removing first keeps only one pending advance, whether the page changed by swipe
                // or by message 0.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2500);
                for (int i = 0; i < mTabList.getChildCount(); i++) {
                    // position keeps growing, so its remainder by the dot count picks the dot:
                    // page 7 with three dots selects dot 1.
                    mTabList.getChildAt(i).setSelected(i == position % mTabList.getChildCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One toast is built here and shown again at every spin.
        mToast = Toast.makeText(getActivity(), "命运指针转起来", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 60);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is the second call after onCreateView. The null check in initData makes it do
        // nothing once the list is loaded.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the banner loop; onPause removes message 0 so it does not run while paused.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the messages of a spin that has just ended, which would run against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Sent for every tapped button before the switch, set included.
        Hwe_NotiSer.notiMsg(getActivity(), "Action_Chat");
        switch (v.getId()) {
            case R.id.h_a_chat: {
                if (cacheList == null || cacheList.isEmpty()) break;
                // Matches the avatar formula, where slot i shows entry (size - 1 - i + rIndex) %
                // size, so this opens the profile in the stopped slot. With 10 entries, rIndex 3
                // and index 1: (10 - 1 - 1 + 3) % 10 = 1, the same entry avatar 1 shows.
                int entry = (cacheList.size() - 1 - index) + rIndex;
                Hwg_InfoEntity entity = cacheList.get(entry % cacheList.size());
                actUtil.openChatAct(entity.getId(), entity.getName(), entity.getPortrait(), false);
            }
            break;

            case R.id.h_a_restart: {
                if (!animRun && cacheList != null && !cacheList.isEmpty()) {
                    // shift is 2 to 4. A tie is bumped by one so the avatars always change, which
                    // keeps rIndex within 2 to 5.
                    int shift = new Random().nextInt(3) + 2;
                    if (rIndex == shift) {
                        rIndex++;
                    } else {
                        rIndex = shift;
                    }
                    for (int i = 0; i < avatars.length; i++) {
                        // All six avatars are reloaded with the new offset before the spin, which
                        // message 3 starts 500 ms later.
                        int entry = ((cacheList.size() - 1 - i) + rIndex) % cacheList.size();
                        loadBlurImage(cacheList.get(entry).getPortrait(), avatars[i]);
                    }
                    mHandler.sendEmptyMessageDelayed(3, 500);
                }
            }
            break;

            case R.id.h_a_start: {
                if (!animRun) {
                    getRotate();
                }
            }
            break;

            case R.id.h_a_set: {
                // Only the set button is forwarded to mListener by id.
                mListener.sendEmptyMessage(v.getId());
            }
            break;
        }
    }

    private void initData() {
        if (cacheList == null) {
            Hwh_UserModel model = Hwh_UserModel.getInstance();
            Hwg_CacheData data = model.getCache(getActivity());
            // A negative gender leaves cacheList null, so the avatars keep their layout images and
            // chat and restart do nothing. With no cache, the model's own list is used whatever
            // the gender.
            if (model.getGender() > -1) {
                if (data == null) {
                    cacheList = model.getCacheList();
                } else {
                    if (model.getGender() == 0) {
                        cacheList = data.getMl();
                    } else {
                        cacheList = data.getWl();
                    }
                }
            }
            if (cacheList != null && !cacheList.isEmpty()) {
                for (int i = 0; i < avatars.length; i++) {
                    // Needs avatars filled, which is why onCreateView calls initView first. With
                    // 10 entries and rIndex 3, slots 0 to 5 show entries 2, 1, 0, 9, 8, 7.
                    int entry = ((cacheList.size() - 1 - i) + rIndex) % cacheList.size();
                    loadBlurImage(cacheList.get(entry).getPortrait(), avatars[i]);
                }
                // Seeds "NotiList" with the first three ids when it is empty and there are three.
                if (TextUtils.isEmpty(Hwj_AbSharedUtil.getString(getActivity(), "NotiList")) && cacheList.size() > 2) {
                    String id0 = cacheList.get(0).getId();
                    String id1 = cacheList.get(1).getId();
                    String id2 = cacheList.get(2).getId();
                    Hwj_AbSharedUtil.putString(getActivity(), "NotiList", id0 + "," + id1 + "," + id2);
                }
            }
        }
    }

    private void getRotate() {
        mToast.show();
        // Stays set after the spin so the chat button can read it.
        index = new Random().nextInt(6);
        // several full turns, then stop at the chosen one of the six 60-degree slots
        RotateAnimation rotate = new RotateAnimation(0, 360 * (6 + index % 3) + (index - 1) * 60,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(6000);
        // Keeps the pointer at its end angle. The next spin still starts its rotation from 0.
        rotate.setFillAfter(true);
        rotate.setStartOffset(200);
        pointer.startAnimation(rotate);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
                mHandler.sendEmptyMessageDelayed(1, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    protected void loadBlurImage(String url, ImageView image) {
        loadImage(url, R.drawable.hw_ic_head, 160, image);
    }

    private class TopAdapter extends PagerAdapter {

        private int[] pages = {R.drawable.hw_msg_label0, R.drawable.hw_msg_label1, R.drawable.hw_msg_label2};
        private ArrayList<View> mCacheView = new ArrayList<>();

        @Override
        public int getCount() {
            // A near-endless count lets the banner keep moving forward, and pages repeat through
            // position % 3.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % pages.length;
            RoundImageView view;
            // Views returned by destroyItem are reused before new ones are made.
            if (mCacheView.isEmpty()) {
                view = new RoundImageView(getActivity());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the pager's current item rather than position. The listener is set
                        // only once, at creation, so a reused view still opens the page it is
                        // showing.
                        actUtil.openShowAct(mViewPager.getCurrentItem() % pages.length);
                    }
                });
            } else {
                view = (RoundImageView) mCacheView.remove(0);
            }
            container.addView(view);
            // Set on every call because a reused view may still show another page's image.
            view.setImageResource(pages[index]);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The removed view is kept for the next instantiateItem.
            mCacheView.add(view);
        }
    }
}
