package libs.entitys.struct;

import com.google.gson.Gson;

public class Hwg_PayResult extends Hwg_BaseResult{
    private PayInfo info;

    /**
     * With no info this returns the text "null", because Gson serializes null that way.
     */
    public String getInfo() {
        Gson gson = new Gson();
        return gson.toJson (info);
    }

    public String getWxLink() {
        if (info != null) {
            // pay_url is declared as Object, so toString renders whatever value Gson parsed.
            return info.pay_url.toString();
        }
        return null;
    }

    public String getOrder() {
        return info.order_no;
    }

    public int getStatus() {
        if (info != null) {
            return info.status;
        }
        // Status falls back to 1 when there is no info.
        return 1;
    }

    private class PayInfo {
        int code;
        int type;
        String order_no;
        Object pay_url;
        String out_order_no;
        int status;
    }
}
