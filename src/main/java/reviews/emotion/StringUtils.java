package reviews.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji keys inside text into inline pictures.
 */
public class StringUtils {

    /**
     * A '[' then one or more non-bracket characters then ']'. In "[[微笑]" the match starts at the
     * inner '['.
     */
    private static final Pattern EMOTION = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Covers every known "[xx]" key with its picture, size x size px. The text itself is kept, so
     * the length and the indexes stay as in source; unknown keys stay plain text.
     */
    public static SpannableString getEmotionContent(Context context, int size, String source) {
        SpannableString spannable = new SpannableString(source);
        Matcher matcher = EMOTION.matcher(source);
        while (matcher.find()) {
            Integer res = EmotionUtils.emojiMap.get(matcher.group());
            if (res != null) {
                // Fetched per match so that each span gets its own bounds.
                Drawable drawable = ContextCompat.getDrawable(context, res);
                drawable.setBounds(0, 0, size, size);
                // EXCLUSIVE_EXCLUSIVE: text typed right before or after a key does not join its
                // picture.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
