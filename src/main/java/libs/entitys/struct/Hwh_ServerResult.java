package libs.entitys.struct;

import android.text.TextUtils;

public class Hwh_ServerResult extends Hwg_BaseResult {
    int status = 1;
    String lb;
    String pk;
    String ql;

    public String getUname() {
        return lb;
    }

    public String getUpk() {
        return pk;
    }

    public String getUrl() {
        return ql;
    }

    /**
     * True only when status is 0. The field starts at 1, so a reply without status reads as false.
     */
    public boolean getStatus() {
        return status == 0;
    }

    /**
     * Requires lb, pk and ql all to be non-empty.
     */
    public boolean needUp() {
        return !TextUtils.isEmpty(lb) && !TextUtils.isEmpty(pk) && !TextUtils.isEmpty(ql);
    }
}
