package libs.entitys.struct;

import android.text.TextUtils;

public class Hwh_ShowResult extends Hwg_BaseResult{

    private ShowInfo info;

    /**
     * Each flag is true only when its string equals "1". Any other value, a null value or missing
     * info gives false.
     */
    public boolean showPhone() {
        if (info == null) {
            return false;
        }
        return TextUtils.equals(info.phone_status,"1");
    }

    public boolean showWechat() {
        if (info == null) {
            return false;
        }
        return TextUtils.equals(info.wechat_status,"1");
    }

    public boolean isBind() {
        if (info == null) {
            return false;
        }
        return TextUtils.equals(info.bind_phone_status,"1");
    }

    /**
     * Returns null when there is no info.
     */
    public String getPhone() {
        if (info == null) {
            return null;
        }
        return info.phone_cash;
    }
    private class ShowInfo {
        String phone_cash;
        String phone_status;
        String wechat_status;
        String bind_phone_status;
    }
}
