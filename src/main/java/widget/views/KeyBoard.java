/*
 * A chat input bar that inflates into a FrameLayout and holds a text field, a voice record button,
 * a paged emoji panel and a media panel, with icons that switch which of these shows. The voice,
 * emoji and media icons hide the soft keyboard and post the panel change 200 ms later. Sending
 * text, a finished recording, and the photo and picture taps all go to the KeyAction given to
 * setActionListener. Emoji cells insert their key at the cursor or act as backspace. The host
 * passes back presses to onKeyDown, which closes an open panel, and forwards its stop to onStop.
 */
package widget.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jiangteng.fjtljy.R;

import java.util.ArrayList;
import java.util.List;

import reviews.emotion.DisplayUtils;
import reviews.emotion.EmotionGvAdapter;
import reviews.emotion.EmotionPagerAdapter;
import reviews.emotion.EmotionUtils;
import reviews.emotion.StringUtils;

public class KeyBoard extends FrameLayout implements AdapterView.OnItemClickListener {

    private ViewPager emojiPager;
    private View mediaLayout, emojiLayout;
    private EditText contentEdit;
    private ImageView sendIcon, mediaIcon, voiceIcon, emojiIcon, photoIcon, picIcon;

    private EmotionPagerAdapter emojiAdapter;

    private InputMethodManager inputMethodManager;

    /**
     * Three indicator dots read from the dots layout; onPageSelected marks only the one that
     * matches the current emoji page.
     */
    private View[] dotViews;

    /**
     * Receives user actions; it stays null until setActionListener is called.
     */
    private KeyAction keyAction;

    private AudioRecorderButton voiceButton;

    public KeyBoard(@NonNull Context context) {
        super(context);
        initView();
    }

    public KeyBoard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KeyBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KeyBoard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the layout, finds each child and wires its listener, then builds the emoji pages.
     * Several listeners read fields that are assigned further down (sendIcon, emojiLayout,
     * mediaLayout, inputMethodManager), which works because they run only after initView returns.
     */
    private void initView() {
        this.setBackgroundColor(Color.RED);
        LayoutInflater.from(getContext()).inflate(R.layout.hw_layout_keyboard, this);
        contentEdit = (EditText) findViewById(R.id.et_keyboard_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text swaps the media icon for the send icon. Empty text copies the
                // voice icon's visibility to the media icon, so after setTextOnly hides both,
                // clearing the text keeps media hidden.
                if (editable.length() > 0) {
                    sendIcon.setVisibility(View.VISIBLE);
                    mediaIcon.setVisibility(View.GONE);
                } else {
                    sendIcon.setVisibility(View.GONE);
                    mediaIcon.setVisibility(voiceIcon.getVisibility());
                }
            }
        });
        contentEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the field closes both panels so that they don't show together with the
                // soft keyboard.
                emojiLayout.setVisibility(View.GONE);
                mediaLayout.setVisibility(View.GONE);
                // Returning false leaves the touch to the EditText, so it still takes focus,
                // places the cursor and opens the keyboard.
                return false;
            }
        });
        voiceButton = (AudioRecorderButton) findViewById(R.id.ab_keyboard_voice);
        voiceButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                if (keyAction != null) {
                    keyAction.onSendVoice(seconds, filePath);
                }
            }
        });
        voiceIcon = (ImageView) findViewById(R.id.iv_keyboard_voice);
        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode switches only when both checkPay and checkAudio return true; otherwise
                // the click does nothing.
                if(keyAction.checkPay()&&keyAction.checkAudio()){
                    // Toggles between the record button and the text field. Entering voice mode
                    // also hides the keyboard, closes both panels and clears the emoji icon's
                    // selected state.
                    if (voiceButton.getVisibility() == View.VISIBLE) {
                        voiceButton.setVisibility(View.GONE);
                        contentEdit.setVisibility(View.VISIBLE);
                    } else {
                        hideInputView();
                        voiceButton.setVisibility(View.VISIBLE);
                        contentEdit.setVisibility(View.GONE);
                        emojiLayout.setVisibility(View.GONE);
                        emojiIcon.setSelected(false);
                        mediaLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        emojiIcon = (ImageView) findViewById(R.id.iv_keyboard_emoji);
        emojiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An open emoji panel is closed and the text field is shown again, and the
                // keyboard is requested 200 ms later.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                    emojiIcon.setSelected(false);
                    voiceButton.setVisibility(View.GONE);
                    contentEdit.setVisibility(View.VISIBLE);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInputView();
                        }
                    }, 200);

                } else {
                    // Opening hides the keyboard at once, but the panel only appears and the other
                    // views only close after the 200 ms delay.
                    hideInputView();
                    emojiIcon.setSelected(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaLayout.setVisibility(View.GONE);
                            voiceButton.setVisibility(View.GONE);
                            contentEdit.setVisibility(View.VISIBLE);
                            emojiLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        });
        sendIcon = (ImageView) findViewById(R.id.iv_keyboard_send);
        sendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is never sent, and nothing happens while no KeyAction is set.
                if (keyAction != null && contentEdit.getText().length() > 0) {
                    keyAction.onSendMsg(contentEdit.getText().toString());
                    // Clearing the field fires afterTextChanged, which hides the send icon and
                    // restores the media icon.
                    contentEdit.setText("");
                }
            }
        });
        mediaIcon = (ImageView) findViewById(R.id.iv_keyboard_media);
        mediaIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the voice icon, the media panel opens only when checkPay and checkPic both
                // return true, and after the same 200 ms delay.
                if(keyAction.checkPay()&&keyAction.checkPic()){
                    hideInputView();
                    emojiIcon.setSelected(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiLayout.setVisibility(View.GONE);
                            voiceButton.setVisibility(View.GONE);
                            contentEdit.setVisibility(View.VISIBLE);
                            mediaLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
            }
        });
        photoIcon = (ImageView) findViewById(R.id.iv_keyboard_photo);
        photoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyAction != null) {
                    // The photo icon passes type 0 and the picture icon below passes type 1;
                    // KeyAction tells the two apart by this value.
                    keyAction.onTakePhoto(0);
                }
            }
        });
        picIcon = (ImageView) findViewById(R.id.iv_keyboard_pic);
        picIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyAction != null) {
                    keyAction.onTakePhoto(1);
                }
            }
        });
        emojiPager = (ViewPager) findViewById(R.id.vp_keyboard_emoji);
        mediaLayout = findViewById(R.id.ll_keyboard_media);
        emojiLayout = findViewById(R.id.rl_keyboard_emoji);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_keyboard_dots);
        // Expects the dots layout to have at least three children; dot 0 starts selected to match
        // the first page.
        dotViews = new View[]{
                layout.getChildAt(0), layout.getChildAt(1), layout.getChildAt(2)};
        dotViews[0].setSelected(true);
        // Must run after emojiPager and dotViews are assigned, because it sets the pager's adapter
        // and the page listener reads the dots.
        initEmoji();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setActionListener(KeyAction listener) {
        keyAction = listener;
    }

    /**
     * Focus is requested first so that the soft input is shown for contentEdit.
     */
    public void showInputView() {
        contentEdit.requestFocus();
        inputMethodManager.showSoftInput(contentEdit, 0);
    }

    public void hideInputView() {
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * Passes the host's stop on to the voice button.
     */
    public void onStop() {
        voiceButton.onStop();
    }

    /**
     * Hides the voice and media entry points, which leaves text and emoji input.
     */
    public void setTextOnly(){
        voiceIcon.setVisibility(View.GONE);
        mediaIcon.setVisibility(View.GONE);
    }


    private void initEmoji() {
        // The cast needs the context to be an Activity; any other context throws
        // ClassCastException here.
        int screenWidth = DisplayUtils.getScreenWidthPixels((Activity) getContext());
        int spacing = DisplayUtils.dp2px(getContext(), 8);
        // Seven columns need six gaps plus padding on both sides, so eight spacings. At 1080 px
        // with a 24 px spacing, itemWidth = (1080 - 192) / 7 = 126 after integer division, and
        // gvHeight = 126 * 3 + 24 * 4 = 474 for three rows.
        int itemWidth = (screenWidth - spacing * 8) / 7;
        int gvHeight = itemWidth * 3 + spacing * 4;
        List<GridView> views = new ArrayList<>();
        List<String> emojiList = new ArrayList<>();
        // Splits the emoji keys into pages of 20 in keySet iteration order; 45 keys give pages of
        // 20, 20 and 5.
        for (String emojiKey : EmotionUtils.emojiMap.keySet()) {
            emojiList.add(emojiKey);
            if (emojiList.size() == 20) {
                views.add(createEmotionGridView(emojiList, screenWidth, spacing, itemWidth, gvHeight));
                emojiList = new ArrayList<>();
            }
        }
        // Keeps the last partial page; a key count that is an exact multiple of 20 adds no empty
        // page.
        if (emojiList.size() > 0) {
            views.add(createEmotionGridView(emojiList, screenWidth, spacing, itemWidth, gvHeight));
        }
        emojiAdapter = new EmotionPagerAdapter(views);
        emojiPager.setAdapter(emojiAdapter);
        // Edits the pager's existing layout params in place so that it spans the screen width and
        // one grid's height.
        ViewGroup.LayoutParams params = emojiPager.getLayoutParams();
        params.width = screenWidth;
        params.height = gvHeight;
        emojiPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects the dot whose index equals the page; a page at position 3 or later
                // leaves all three dots unselected.
                for (int i = 0; i < 3; ++i) {
                    dotViews[i].setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Builds one 7-column emoji page with the same spacing for padding and gaps, sized to the
     * width and height that initEmoji computed, with clicks routed to this view's onItemClick.
     */
    private GridView createEmotionGridView(List<String> emojiList, int gvWidth, int padding, int itemWidth, int gvHeight) {
        GridView view = new GridView(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.main_layout_color));
        view.setSelector(android.R.color.transparent);
        view.setNumColumns(7);
        view.setPadding(padding, padding, padding, padding);
        view.setHorizontalSpacing(padding);
        view.setVerticalSpacing(padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(gvWidth, gvHeight));
        EmotionGvAdapter adapter = new EmotionGvAdapter(getContext(), emojiList, itemWidth);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof EmotionGvAdapter) {
            EmotionGvAdapter gvAdapter = (EmotionGvAdapter) adapter;
            // The adapter's last cell acts as backspace: a DEL key-down sent to the field deletes
            // like a key press.
            if (position == gvAdapter.getCount() - 1) {
                contentEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            } else {
                String emotionSt = gvAdapter.getItem(position);
                // Inserts the key at the cursor. With "ab", the cursor at 1 and a 4-character key,
                // the text becomes "a" + key + "b" and the cursor moves to 1 + 4 = 5.
                int index = contentEdit.getSelectionStart();
                StringBuilder sb = new StringBuilder(contentEdit.getText().toString());
                sb.insert(index, emotionSt);
                // The whole text is rebuilt through getEmotionContent at the field's text size.
                // setText resets the cursor, so the next line puts it back after the inserted key.
                contentEdit.setText(StringUtils.getEmotionContent(getContext(), (int) contentEdit.getTextSize(), sb.toString()));
                contentEdit.setSelection(index + emotionSt.length());
            }
        }
    }

    /**
     * 页面回退钩子
     *
     * @return 是否消费处理
     */
    public boolean onKeyDown() {
        // Closes one panel per back press, the media panel before the emoji panel. It returns
        // false only when neither is open, so the host can go on with its own back handling.
        if (mediaLayout.getVisibility() == View.VISIBLE) {
            mediaLayout.setVisibility(GONE);
            return true;
        } else if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Callbacks for the host. The check methods gate the voice and media panels, and onTakePhoto
     * receives 0 from the photo icon and 1 from the picture icon.
     */
    public interface KeyAction {
        void onSendMsg(String msg);

        boolean checkAudio();
        boolean checkPay();
        boolean checkPic();

        void onSendVoice(float seconds, String filePath);

        void onTakePhoto(int type);
    }
}
