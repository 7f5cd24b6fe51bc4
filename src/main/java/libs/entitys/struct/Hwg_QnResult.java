package libs.entitys.struct;

/**
 * Reply carrying a token and its deadline as an int.
 */
public class Hwg_QnResult extends Hwg_BaseResult{
    private String token;
    private int deadline;

    public String getToken() {
        return token;
    }

    public int getDeadline() {
        return deadline;
    }
}
