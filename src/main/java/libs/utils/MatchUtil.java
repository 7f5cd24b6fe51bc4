package libs.utils;

import java.util.regex.Pattern;

/**
 * 屏蔽收到的文字里的微信号、QQ号等联系方式
 */
public class MatchUtil {

    private static final String MASK = "***";

    /**
     * A contact keyword followed by an id: the keyword stays and the id is masked.
     */
    private Pattern keyPattern;
    /**
     * Runs of 5 or more digits, such as QQ or phone numbers.
     */
    private Pattern numPattern;
    /**
     * WeChat style ids: a letter then 5 to 19 letters, digits, '_' or '-', holding at least one
     * digit or '_', so plain words are left alone.
     */
    private Pattern wxPattern;

    public MatchUtil() {
        keyPattern = Pattern.compile("(?i)(微信号?|威信|薇信|weixin|wechat|vx|wx|v信|qq号?|扣扣|企鹅号?)([\\s:：是]*)[a-z0-9_\\-]{5,20}");
        numPattern = Pattern.compile("\\d{5,}");
        wxPattern = Pattern.compile("(?i)(?<![a-z0-9_\\-])[a-z](?=[a-z\\-]*[0-9_])[a-z0-9_\\-]{5,19}(?![a-z0-9_\\-])");
    }

    /**
     * Never returns null for non-null text. For example "加我微信abc_123" gives "加我微信***".
     */
    public String getWxBan(String content) {
        // Runs first so a whole id is masked before digit runs split it: 微信号 ab12345 gives 微信号
        // ***, not 微信号 ab***.
        String result = keyPattern.matcher(content).replaceAll("$1$2" + MASK);
        // The mask holds no letters or digits, so later patterns never match it.
        result = numPattern.matcher(result).replaceAll(MASK);
        return wxPattern.matcher(result).replaceAll(MASK);
    }
}
