package widget.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;

import com.jiangteng.fjtljy.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import acts.Hwb_LoginAct;
import sers.Hwf_ActUtil;
import support.AppTest;

public class KeyBoardTest extends AppTest {

    @Test
    public void emotionsGoInAtTheCursorAndKeepTheirTextLength() throws Exception {
        Activity from = Robolectric.buildActivity(Hwb_LoginAct.class).setup().get();
        new Hwf_ActUtil(from).openChatAct("2121003", "念念", "", false);
        Activity chat = next(from);
        EditText edit = chat.findViewById(R.id.et_keyboard_content);
        edit.setText("你好");
        edit.setSelection(1);
        chat.findViewById(R.id.iv_keyboard_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_keyboard_emoji)).getChildAt(0);
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        Editable text = edit.getText();
        assertEquals("你[微笑][撇嘴]好", text.toString());
        assertEquals(9, edit.getSelectionStart());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        for (ImageSpan span : spans) {
            assertEquals(4, text.getSpanEnd(span) - text.getSpanStart(span));
        }
    }
}
