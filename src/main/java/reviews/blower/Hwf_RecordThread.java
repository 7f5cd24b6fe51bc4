/*
 * Records microphone audio in a loop, turns each buffer into a volume level from 0 to 12, and
 * reports blowing to a Handler. startRecord starts the shared AudioRecord and the read loop in
 * run. Each read goes through calculateStrength, getVolumeLevel and the isBlowing state machine.
 * That state machine sends START_RECORD when blowing begins and queues STOP_RECORD messages when
 * it ends. While blowing, each read is counted in timeRecord, and a VOLUMECHANGE message carries
 * the level and the weighted time from getTimeLevel. end stops reading, and release frees the
 * AudioRecord.
 */
package reviews.blower;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 吹毛发录音线程。
 * 用于实现录制声音，分析音量，吹动毛发的功能。
 */
public class Hwf_RecordThread extends Thread {
    /**
     * Level of the previous read; run updates it after isBlowing, so isBlowing sees the level
     * before the current one.
     */
    private int lastVolumeLevel = 0;
    private int mRecordTyp = 0;
    private volatile boolean mRunning = false;
    /**
     * Whether start() has already been called on this Thread object.
     */
    private boolean mAlive = false;

    /**
     * 各个音量等级的出现次数，最后一项为总数
     */
    private int[] timeRecord = new int[13];
    /**
     * 用于标记当前状态是开始收集数据状态，还是停止状态。
     * true代表正在收集数据，false代表未开始收集。
     */
    private boolean mStartRecord = false;
    /**
     * 开始记录数据的时间戳
     */
    private long startTime = 0;
    /**
     * 结束记录数据的时间戳
     */
    private long stopTime = 0;
    /**
     * 记录某个音量等级持续的时间
     */
    private long levelTime = 0;
    /**
     * 上次记录的等级
     */
    private int lastChange = 0;

    /**
     * Weight per level index used by getTimeLevel; the last weight applies to the total slot
     * timeRecord[12], so every counted read also adds 2.
     */
    private int[] timePers = {1, 1, 2, 2, 3, 3, 4, 4, 5, 4, 3, 4, 2};
    /**
     * 录音缓冲区大小
     */
    private static int mBuffSize;
    /**
     * Audio is read as 16-bit mono PCM at this rate, so one second of sound is 16000 bytes.
     */
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * 记录连续静默状态的次数
     */
    private int standcount = 0;
    private Handler mHandler;

    public static final int VOLUMECHANGE = 1;
    public static final int START_RECORD = 2;
    public static final int STOP_RECORD = 3;
    public static final int SHOW_RESULT = 4;
    /**
     * Static, so every instance shares one AudioRecord; the constructor and startRecord only build
     * a new one when it is missing or not initialized.
     */
    private static AudioRecord mAudio;

    public Hwf_RecordThread(Handler mHandler) {
        super("radio");
        if (mAudio == null || mAudio.getState() != AudioRecord.STATE_INITIALIZED) {
            //初始化音频对象
            mBuffSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is given 100 bytes over the minimum, while run still reads mBuffSize
            // bytes at a time.
            mAudio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mBuffSize + 100);
        }
        this.mHandler = mHandler;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        mRunning = true;
        if (mAudio == null || mAudio.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mBuffSize);
            // If the AudioRecord still cannot be initialized, recording is not started and no
            // thread is launched.
            if (mAudio == null || mAudio.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
        }
        mAudio.startRecording();
        // The counts and the silence counter start from zero in each session, so time levels from
        // earlier sessions do not carry over.
        standcount = 0;
        for (int i = 0; i < timeRecord.length; i++) {
            timeRecord[i] = 0;
        }
        // A Thread can be started only once, so later calls run the read loop on a new thread.
        if (!mAlive) {
            start();
            mAlive = true;
        } else {
            new Thread(this, getName()).start();
        }
    }

    public void end() {
        try {
            if (mAudio != null)
                if (mAudio.getState() == AudioRecord.STATE_INITIALIZED)
                    mAudio.stop();
            // Clearing the flag lets run exit after its current read; the thread object and
            // AudioRecord are kept for a later startRecord.
            mRunning = false;
        } catch (Exception e) {
        }
    }

    /**
     * 用于手动释放录音资源。
     * 在Hwf_Record结束时，必须调用此函数进行资源释放。
     */
    public void release() {
        mRunning = false;
        if (mAudio != null) {
            if (mAudio.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudio.stop();
            }
            mAudio.release();
        }
        // The interrupt reaches only this Thread object; a loop that startRecord launched on a
        // helper thread ends through mRunning.
        this.interrupt();
        System.gc();
        // Clearing the static field makes the next constructor or startRecord build a fresh
        // AudioRecord.
        mAudio = null;
    }

    /**
     * 运行线程
     */
    @Override
    public void run() {
        super.run();
        if (mAudio != null) {
            //录音buff
            byte[] bufferRead = new byte[mBuffSize];
            //实际录音读取的数据数
            int readSize = 0;
            int vol;
            lastVolumeLevel = 0;
            mStartRecord = false;

            // Each pass blocks in read until mBuffSize bytes arrive, so the loop rate follows the
            // buffer size and the 8000 Hz rate.
            while (mRunning) {
                //开始读取buffer中数据到bufferRead中
                readSize = mAudio.read(bufferRead, 0, mBuffSize);
                //若读取size大于0，则计算实际的音量强度。否则，音量为0
                vol = readSize > 0 ? calculateStrength(bufferRead, readSize, 1) : 0;
                vol = getVolumeLevel(vol);
                // Reads are counted only while isBlowing returns true, which includes the read
                // that starts blowing and excludes the one that ends it.
                if (isBlowing(vol)) {
                    //记入时间
                    recordLevelTime(vol);
                }
                if (mStartRecord) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = VOLUMECHANGE;
                    msg.arg1 = vol;
                    msg.arg2 = getTimeLevel();

                    if (msg.arg1 > -1) {
                        // Pending VOLUMECHANGE messages are dropped so only the latest
                        // level waits in the queue.
                        mHandler.removeMessages(VOLUMECHANGE);
                        mHandler.sendMessage(msg);
                    }
                }
                if (vol != lastVolumeLevel) {
                    lastVolumeLevel = vol;
                }
            }
        }
    }

    /**
     * Weights each level count by timePers and caps the sum by the number of 50 ms ticks since
     * blowing began, with an upper bound of 1590. Example: after 10 s, sp is 200, so a weighted
     * sum of 250 returns 200 while 150 returns 150. After 90 s, sp is 1800, and 1590 is returned
     * whatever the sum.
     */
    private int getTimeLevel() {
        int cur = 0;
        for (int i = 0; i < timeRecord.length; i++) {
            cur += timeRecord[i] * timePers[i];
        }
        long sp = (System.currentTimeMillis() - startTime) / 50;
        if (sp > 1590) {
            return 1590;
        } else if (cur > sp) {
            Log.d("record", "cur=" + cur + "sp=" + sp);
            return (int) sp;
        }
        return cur;
    }

    /**
     * Two-state detector over successive levels. While idle, blowing starts once more than 10
     * nonzero reads have been seen and the current level is above 2. While blowing, standcount
     * counts consecutive reads below level 2 and resets on any louder read. Blowing ends after
     * more than 12 such reads.
     */
    private boolean isBlowing(int volumeLevel) {
        if (!mStartRecord) {
            if (volumeLevel > 0) {
                standcount++;
            }
            if (volumeLevel > 2 && standcount > 10) {
                mStartRecord = true;
                standcount = 0;
                startTime = System.currentTimeMillis();
                mHandler.sendEmptyMessage(START_RECORD);
                // A STOP_RECORD still queued from the previous session is cancelled, so it cannot
                // arrive after this START_RECORD.
                mHandler.removeMessages(STOP_RECORD);
                return true;
            }
        } else {
            if (volumeLevel < 2) {
                standcount++;
            } else {
                standcount = 0;
            }
            if (volumeLevel < 3 && standcount > 12) {
                mStartRecord = false;
                standcount = 0;
                // Queues one STOP_RECORD per level from lastVolumeLevel down to 0, with arg1
                // holding the level; steps are 30 s apart and halved below level 3. Example:
                // lastVolumeLevel 4 sends level 4 at 0 ms, 3 at 30000, 2 at 30000, 1 at 45000 and
                // 0 at 60000.
                for (int i = lastVolumeLevel; i > -1; i--) {
                    long delay = 30000 * (lastVolumeLevel - i);
                    if (i < 3) {
                        delay /= 2;
                    }
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(STOP_RECORD, i, getTimeLevel()), delay);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Index 12 doubles as the running total of all counted reads.
     */
    private void recordLevelTime(int level) {
        if (level < 13) {
            timeRecord[level]++;
            timeRecord[12]++;
        }
    }

    /**
     * 根据录音buff获取分贝值（尝试从录音分贝计算强度值）
     */
    private int calculateStrength(byte[] bufferRead, int readSize, int read_mode) {
        // A read_mode of 0 would divide by zero in the step below, so 0 is returned first.
        if (bufferRead == null || bufferRead.length == 0 || read_mode == 0) {
            return 0;
        }

        double sum = 0;
        double amplitude = 0;
        // read_mode is the step in samples; with 1, every sample is read, so 320 bytes give 160
        // points.
        int point_num = readSize / (2 * read_mode); // 2: 16bit

        if (point_num == 0) {
            return 0;
        }
        for (int i = 0; i < point_num; i++) {
            int index = 2 * read_mode * i;

            // 小端序的16位采样
            short sample = (short) (((bufferRead[1 + index] & 0xff) << 8) | (bufferRead[0
                    + index] & 0xff));

            // Each square fits in an int, because a 16-bit sample is at most 32768 in magnitude.
            sum += sample * sample;

        }

        // The RMS is truncated and turned into 10 times its log10. Example: RMS 1000 gives 30,
        // then 3 * 30 + 15 = 105. Silence gives RMS 0, whose log is negative infinity, so the
        // result clamps to 0.
        amplitude = (int) Math.sqrt(sum / point_num);
        amplitude = 10 * Math.log10(amplitude);
        if (amplitude > Integer.MAX_VALUE) {
            amplitude = Integer.MAX_VALUE;
        }
        amplitude = (int) amplitude;
        amplitude = 3 * amplitude + 15;
        return amplitude < 0 ? 0 : (int) amplitude;
    }

    /**
     * 将强度值换算为0-12的音量等级
     */
    private int getVolumeLevel(float strength) {
        // Strength up to 80 is level 0, and below 105 it is level 1. From 105 to 130 a level is
        // added per 4 units, so 120 gives 4. Above 130 the level starts at 8 and adds one per 3
        // units, capped at 12, so 145 gives 13, returned as 12.
        int vol = 0;
        if (strength > 80) {
            if (strength - 80 < 25) {
                vol = 1;
            } else if (strength - 80 <= 50) {
                vol = 1 + (int) ((strength - 80 - 25) / 4);
            } else {
                vol = 8 + (int) ((strength - 80 - 50) / 3);
            }
        }
        return (vol < 12) ? vol : 12;
    }
}
