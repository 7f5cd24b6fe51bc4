/*
 * Runs one round of a blowing game through a single Handler. Each onResume resets the screen and
 * starts a countdown from 3. At zero the countdown starts a recording thread, which posts volume
 * messages that turn the rotating view and fill the progress bar. Message 2 blows the leaves away,
 * and a message 3 with no level left stops the round and passes its result on to mListener.
 * onPause ends and releases the recorder and drops queued messages.
 */
package born.game;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import reviews.blower.Hwf_RecordThread;
import reviews.blower.Hwf_RotateView;

public class HwBlowFrag extends Hwd_EventFrag {

    private TextView count;
    private View blowLeaf0, blowLeaf1, blowLeaf2, blowLeaf3, arrow;
    private ProgressBar progressBar;
    private Hwf_RotateView blower;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_blow, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen starts a new round from the countdown.
        restart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAudio != null) {
            mAudio.end();
            mAudio.release();
        }
        // Clears countdown steps still queued, so no recorder is started after the fragment has
        // paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView(View view) {
        count = (TextView) view.findViewById(R.id.h_b_count);
        blowLeaf0 = view.findViewById(R.id.h_b_l0);
        blowLeaf1 = view.findViewById(R.id.h_b_l1);
        blowLeaf2 = view.findViewById(R.id.h_b_l2);
        blowLeaf3 = view.findViewById(R.id.h_b_l3);
        blower = (Hwf_RotateView) view.findViewById(R.id.h_b_flow);
        blower.set_bitmap(((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.hw_ic_flow)).getBitmap());
        progressBar = (ProgressBar) view.findViewById(R.id.h_b_processer);
        // 1000 is the peak of the curve used for message 1, reached at arg2 = 2000.
        progressBar.setMax(1000);
        arrow = view.findViewById(R.id.h_b_arrow);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.hw_anim_scale);
        arrow.setAnimation(anim);
        view.findViewById(R.id.h_b_back).setOnClickListener(this);
        view.findViewById(R.id.h_test_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView nd = (TextView) getView().findViewById(R.id.h_test_nd);
                TextView nt = (TextView) getView().findViewById(R.id.h_test_nt);
                // Applies the two typed values to the rotating view only when both fields contain
                // text.
                if (nd.getText().length() > 0 && nt.getText().length() > 0)
                    blower.setVolumes(Integer.valueOf(nd.getText().toString()), Integer.valueOf(nt.getText().toString()));
            }
        });
    }

    /**
     * Puts the screen back to its starting state before a countdown: empty bar, leaves back in
     * place, arrow pulsing again.
     */
    public void initBlow() {
        progressBar.setProgress(0);
        blowLeaf0.clearAnimation();
        blowLeaf1.clearAnimation();
        blowLeaf2.clearAnimation();
        blowLeaf3.clearAnimation();
        arrow.getAnimation().startNow();
    }

    public void startBlowAnim() {
        // Each leaf moves by multiples of its own size and stays where it lands (fillAfter), with
        // a different duration from 2600 to 3500 ms after the same 200 ms delay. Leaves 1 to 3
        // also move up by their bottom edge, so they end above the top of their parent: a leaf 50
        // px tall with bottom 400 rises 500 px.
        TranslateAnimation animation = new TranslateAnimation(0, -2 * blowLeaf0.getWidth(), 0, -5 * blowLeaf0.getHeight());
        animation.setDuration(3000);
        animation.setStartOffset(200);
        animation.setFillAfter(true);
        blowLeaf0.startAnimation(animation);

        TranslateAnimation animation1 = new TranslateAnimation(0, 2 * blowLeaf1.getWidth(), 0, -2 * blowLeaf1.getHeight() - blowLeaf1.getBottom());
        animation1.setDuration(2600);
        animation1.setStartOffset(200);
        animation1.setFillAfter(true);
        blowLeaf1.startAnimation(animation1);

        TranslateAnimation animation2 = new TranslateAnimation(0, -2 * blowLeaf2.getWidth(), 0, -2 * blowLeaf2.getHeight() - blowLeaf2.getBottom());
        animation2.setDuration(3500);
        animation2.setStartOffset(200);
        animation2.setFillAfter(true);
        blowLeaf2.startAnimation(animation2);

        TranslateAnimation animation3 = new TranslateAnimation(0, 2 * blowLeaf3.getWidth(), 0, -2 * blowLeaf3.getHeight() - blowLeaf3.getBottom());
        animation3.setDuration(3200);
        animation3.setStartOffset(200);
        animation3.setFillAfter(true);
        blowLeaf3.startAnimation(animation3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_b_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Created fresh each time the countdown reaches zero, and ended in onPause and when a round
     * finishes.
     */
    private Hwf_RecordThread mAudio;

    /**
     * Messages by what: 0 is a countdown step, 1 a volume reading, 2 the signal to animate the
     * leaves, 3 a level update or the end of the round.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.arg1 > 0) {
                        // Re-posts itself with one less every 800 ms, so restart's 3 shows 3, 2
                        // and 1 before recording starts at 0.
                        sendMessageDelayed(obtainMessage(0, msg.arg1 - 1, 0), 800);
                        count.setText(msg.arg1 + "");
                    } else {
                        count.setText("");
                        mAudio = new Hwf_RecordThread(mHandler);
                        mAudio.startRecord();
                    }
                    break;
                case 1:
                    blower.setVolumeLevel(msg.arg1);
                    // Maps arg2 to a - a²/4000, so the bar fills fast at first and then slows.
                    // With arg2 = 1000 the progress is (4,000,000 - 1,000,000) / 4000 = 750.
                    int progress = (msg.arg2 * 4000 - msg.arg2 * msg.arg2) / 4000;
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    startBlowAnim();
                    break;
                case 3:
                    if (msg.arg1 > 0) {
                        blower.setVolumeLevel(msg.arg1);
                    } else {
                        blower.endRotate();
                        mAudio.end();
                        // A level of zero or below ends the round: rotation and recording stop,
                        // and arg2 is sent to mListener in a what-0 message.
                        mListener.obtainMessage(0, msg.arg2, 0).sendToTarget();
                        arrow.getAnimation().cancel();
                    }
                    break;
            }
        }
    };

    public void restart() {
        initBlow();
        mHandler.obtainMessage(0, 3, 0).sendToTarget();
    }

}
