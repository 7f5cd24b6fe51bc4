/*
 * Holds one topic post with its author, media URL and counters, and orders posts by id string.
 * Read and praise counts shown to callers are derived from the stored values rather than returned
 * as they are.
 */
package libs.entitys.entity;

import android.text.TextUtils;

import java.util.Random;

public class Hwg_TopicInfo implements Comparable<Hwg_TopicInfo> {

    private String id;
    private String content;
    private int type;
    private long created;
    private int status;
    private int age;
    private int height;
    private String url;
    private int readNum;
    private int praiseNum;
    private int isPraise;
    private String name;
    private String portrait;
    private String uid;

    /**
     * Sets only the author fields; id stays unchanged, so sorting by compareTo is unaffected.
     */
    public void build(String id, String name, String portrait, String url) {
        // the given id is the author's
        this.uid = id;
        this.name = name;
        this.portrait = portrait;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return portrait;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public long getTime() {
        return created;
    }

    public int getPraiseNum() {
        // When no praise count is stored, derives one from the read count plus a random 0–7,
        // divided by 3: read 40 and random 5 give 45 / 3 = 15. The result can differ between
        // calls.
        return praiseNum == 0 ? (getReadNum() + new Random().nextInt(8)) / 3 : praiseNum;
    }

    public void setPraiseNum(int num){
        // Negative counts clamp to 0, which makes getPraiseNum fall back to its derived value.
        if (num >=0){
            praiseNum = num;
        }else {
            praiseNum = 0;
        }
    }

    public int getReadNum() {
        try {
            // A numeric id adds its last two digits: id "1234" with readNum 10 gives 34 + 10 = 44.
            // A null or non-numeric id throws, and the catch falls back to readNum alone.
            return Integer.valueOf(getId()) % 100 + readNum;
        } catch (Exception e) {
        }

        return readNum;
    }

    public boolean isPraise() {
        return isPraise == 1;
    }

    public void setPraise(int praise) {
        isPraise = praise;
    }

    @Override
    public int compareTo(Hwg_TopicInfo other) {
        // Ordered by id; a missing id counts as "".
        String mine = TextUtils.isEmpty(getId()) ? "" : getId();
        return mine.compareTo(TextUtils.isEmpty(other.getId()) ? "" : other.getId());
    }

    private class Pic {
        String id;
        String url;
    }

}
