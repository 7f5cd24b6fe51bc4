// Stand-in for Rong IM's MessageContent: base of message bodies, with sender info and extra.
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;
    private String extra;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
