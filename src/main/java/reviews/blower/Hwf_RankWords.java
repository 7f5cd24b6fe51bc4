package reviews.blower;

/**
 * Description:吹风结果页按能力值和对方性别给出的评语
 */
public class Hwf_RankWords {

    /**
     * Lower bounds of the buckets. The blow score reaches 1590 and the leaderboard starts near
     * 1600, so the last bucket means "on the list".
     */
    private int[] levels = {400, 800, 1200, 1600};

    // 对方是女生
    private String[] herWords = {
            "风力有点弱哦，她偷偷笑了，说你要多锻炼~",
            "风力一般般，她觉得你还可以再加把劲~",
            "不错哦！她对你的肺活量有点刮目相看了~",
            "太厉害了！她说想认识一下这么有活力的你~",
            "冲上排行榜啦！她已经被你圈粉了，快去和她打个招呼吧~"
    };

    // 对方是男生
    private String[] hisWords = {
            "风力有点弱哦，他说下次要看到你更用力的样子~",
            "风力一般般，他觉得你还能再吹得更久一点~",
            "不错哦！他夸你是个元气满满的女生~",
            "太厉害了！他说想认识一下这么有活力的你~",
            "冲上排行榜啦！他已经被你圈粉了，快去和他聊聊吧~"
    };

    /**
     * Any rank is accepted: below 400 (negatives too) is the first bucket, 1600 and above the
     * last. Gender 1 gives the words about him, every other value the words about her.
     */
    public String getWords(int rank, int gender) {
        // For example rank 1000 passes 400 and 800 but not 1200, giving index 2, the third words.
        int index = 0;
        // levels must ascend and hold one entry fewer than each word list, or index runs past the
        // words.
        while (index < levels.length && rank >= levels[index]) {
            index++;
        }
        return gender == 1 ? hisWords[index] : herWords[index];
    }
}
