package libs.entitys.struct;

/**
 * Base class for server replies. Only code 200 counts as a successful request.
 */
public class Hwg_BaseResult {
    private int code;
    private String err;

    public boolean isRequestOk() {
        return code == 200;
    }

    public String getErr() {
        return err;
    }
}
