/*
 * Base Fragment that gives subclasses an actUtil helper and shared UI helpers. The helpers load
 * images with Glide, optionally blurred, with a fallback placeholder; format a relative timestamp;
 * show a prompt asking the user to verify; and read the analytics channel and the host's version
 * string. actUtil is created in onCreate and stays null before then. getVerName requires the host
 * activity to be a Hwa_BaseA.
 */
package frags.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;
import com.umeng.analytics.AnalyticsConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.BlurTransformation;

import sers.Hwf_ActUtil;

import ydv.ints.Hwa_BaseA;

/**
 * <功能描述>     基础fragent
 */
public class Hwc_BaseFrag extends Fragment {


    protected Hwf_ActUtil actUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actUtil=new Hwf_ActUtil(getActivity());
    }

    /**
     * Placeholder used when a caller passes 0 as defaultImg.
     */
    private int defaultHead = R.drawable.hw_ic_head;

    /**
     * A null or empty url sets the placeholder directly and skips Glide. A size above 0 forces a
     * size-by-size square load; otherwise Glide sizes the image to the view.
     */
    protected void loadImage(String url, int defaultImg, int size, ImageView iv) {
        int placeholder = 0;
        if (defaultImg == 0) {
            placeholder = defaultHead;
        } else {
            placeholder = defaultImg;
        }
        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(placeholder);
            return;
        }
        if (size > 0) {
            Glide.with(getActivity()).load(url).placeholder(placeholder).dontAnimate().override(size, size).into(iv);
        } else {
            Glide.with(getActivity()).load(url).placeholder(placeholder).dontAnimate().into(iv);
        }

    }

    /**
     * Same placeholder and size rules as loadImage, with a BlurTransformation of radius 15 and
     * sampling 6 applied to the loaded bitmap.
     */
    protected void loadBlurImage(String url, int defaultImg, int size, ImageView iv) {
        int placeholder = 0;
        if (defaultImg == 0) {
            placeholder = defaultHead;
        } else {
            placeholder = defaultImg;
        }

        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(placeholder);
            return;
        }
        if (size > 0) {
            Glide.with(getActivity()).load(url)
                    .bitmapTransform(new BlurTransformation(getActivity(), 15, 6))
                    .placeholder(placeholder).dontAnimate().override(size, size).into(iv);
        } else {
            Glide.with(getActivity()).load(url)
                    .bitmapTransform(new BlurTransformation(getActivity(), 15, 6))
                    .placeholder(placeholder).dontAnimate().into(iv);
        }
    }

    /**
     * Returns null for times of 0 or below. Times within the last 30 seconds, or in the future,
     * give 刚刚. Today gives a period prefix plus HH:mm, yesterday gives 昨天 plus HH:mm, and anything
     * older gives MM月dd日 followed by HH:mm.
     */
    public String getDateWithDayAndTime(long mDate) {
        if (mDate <= 0) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (mDate + 30 * 1000 > now) {
            return "刚刚";
        }
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // mSta is local midnight at the start of today. The test now - mDate < now - mSta is the
        // same as mDate > mSta.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long mSta = calendar.getTimeInMillis();

        if (now - mDate < now - mSta) {

            String time = sdf.format(mDate);
            // The hour picks the prefix: below 12 gives 上午, 12 to 18 gives 下午, and 19 or later
            // gives 晚上. For example, 18:59 gives 下午 and 19:00 gives 晚上.
            int hour = Integer.valueOf(time.split("[:]")[0]);
            if (hour < 12) {
                return "上午 " + time;
            } else if (hour >= 12 && hour < 19) {
                return "下午 " + time;
            } else {
                return "晚上 " + time;
            }

        } else {

            // mSta minus one day is midnight at the start of yesterday, so this branch catches
            // times from then until today's midnight.
            if (now - mDate < now - (mSta - 24 * 60 * 60 * 1000)) {//昨天

                return "昨天 " + sdf.format(mDate);
            } else {
                // The empty string adds nothing, so the date and the time run together with no
                // space between them.
                return format.format(mDate) + "" + sdf.format(mDate);
            }
        }

    }

    public void showAuthGuide() {

        CharSequence text = "完成认证的用户才能上传照片，请先认证";
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The span covers characters 0 to 18, which is the whole 18-character title, and draws it
        // at 90% size.
        style.setSpan(new RelativeSizeSpan(0.9f), 0, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Both buttons have empty handlers, so either one only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(style).
                setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }

        ).show();

    }

    /**
     * Static cache shared by every instance. getMChannel fills it and reads the channel again only
     * while it is still empty.
     */
    private static String sChannel = "";

    public String getMChannel() {
        if (TextUtils.isEmpty(sChannel)) {
            sChannel = AnalyticsConfig.getChannel(getContext());
        }
        return sChannel;
    }

    public String getVerName() {

        return ((Hwa_BaseA)getActivity()).getV();
    }
}
