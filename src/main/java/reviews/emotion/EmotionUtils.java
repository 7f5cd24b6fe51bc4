package reviews.emotion;

import com.jiangteng.fjtljy.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情的文字 -> 图片。Keys are kept in insertion order, which is the keyboard's page order; 20 keys
 * fill one page of 7x3 cells with the delete cell.
 */
public class EmotionUtils {

    /**
     * Must keep insertion order, since that order places each emoji on the keyboard pages. Keys
     * are the exact text StringUtils matches, brackets included.
     */
    public static Map<String, Integer> emojiMap = new LinkedHashMap<>();

    static {
        // Every key needs one pair of brackets with no bracket inside, or StringUtils.EMOTION
        // never matches it.
        emojiMap.put("[微笑]", R.drawable.hw_emoji_00);
        emojiMap.put("[撇嘴]", R.drawable.hw_emoji_01);
        emojiMap.put("[色]", R.drawable.hw_emoji_02);
        emojiMap.put("[发呆]", R.drawable.hw_emoji_03);
        emojiMap.put("[得意]", R.drawable.hw_emoji_04);
        emojiMap.put("[流泪]", R.drawable.hw_emoji_05);
        emojiMap.put("[害羞]", R.drawable.hw_emoji_06);
        emojiMap.put("[闭嘴]", R.drawable.hw_emoji_07);
        emojiMap.put("[睡]", R.drawable.hw_emoji_08);
        emojiMap.put("[大哭]", R.drawable.hw_emoji_09);
        emojiMap.put("[尴尬]", R.drawable.hw_emoji_10);
        emojiMap.put("[发怒]", R.drawable.hw_emoji_11);
        emojiMap.put("[调皮]", R.drawable.hw_emoji_12);
        emojiMap.put("[呲牙]", R.drawable.hw_emoji_13);
        emojiMap.put("[惊讶]", R.drawable.hw_emoji_14);
        emojiMap.put("[难过]", R.drawable.hw_emoji_15);
        emojiMap.put("[酷]", R.drawable.hw_emoji_16);
        emojiMap.put("[抓狂]", R.drawable.hw_emoji_17);
        emojiMap.put("[偷笑]", R.drawable.hw_emoji_18);
        emojiMap.put("[再见]", R.drawable.hw_emoji_19);
    }
}
