/*
 * Extends the info entity with account data: tokens, contact fields, VIP state, topic count and a
 * lollipop balance that only decreases here.
 */
package libs.entitys.entity;

public class Hwg_UserEntity extends Hwg_InfoEntity {

    /**
     * Starts at -1 until a value is assigned.
     */
    private int auth_status = -1;
    private String token;
    private String background;
    private int created = 0;
    private String phone;
    private String rc_token;
    private String pid;
    private int lollipop;
    private int vip_expire_time;
    private int vip_level;
    private String wechat;
    private int topic_num;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Returns the created field, which is 0 when unset.
     */
    public int getRegist(){
        return this.created;
    }

    public String getRc() {
        return rc_token;
    }

    public void setRc(String rc) {
        this.rc_token = rc;
    }

    public String getWechat() {
        return wechat;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getAuth_status(){
        // Uses the inherited gender field: when both gender and auth_status are 0, reports 1
        // instead of the stored value.
        if (gender == 0 && auth_status == 0){
            return 1;
        }

        return this.auth_status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getExpire() {
        return vip_expire_time;
    }

    public int getLollipop() {
        return lollipop;
    }

    public void useLollipop(int small) {
        // Subtracts but never goes below zero: 5 minus 8 gives 0, and spending exactly the balance
        // also reaches 0 through the else branch.
        if (lollipop > small) {
            lollipop = lollipop - small;
        }else {
            lollipop = 0;
        }
    }

    public int getVip_level() {
        return vip_level;
    }

    public int getTopic_num() {
        return topic_num;
    }

    public void setTopic_num(int topic_num) {
        this.topic_num = topic_num;
    }
}
