package libs.entitys.struct;

import libs.entitys.entity.Hwg_UserEntity;

/**
 * When info is missing, tokens and name come back null, uid as "" and gender as 1.
 */
public class Hwg_LoginResult extends Hwg_BaseResult{
    private Hwg_UserEntity info;
    public Hwg_UserEntity getInfo() {
        return info;
    }
    public String getToken() {
        if (info != null) {
            return info.getToken();
        }
        return null;
    }
    public String getRcToken() {
        if (info != null) {
            return info.getRc();
        }
        return null;
    }

    public String getName() {
        if (info != null) {
            return info.getName();
        }
        return null;
    }

    public String getUid() {
        if (info != null) {
            return info.getId();
        }
        return "";
    }

    public int getGender() {
        if (info != null) {
            return info.getGender();
        }
        // Gender falls back to 1 when there is no info.
        return 1;
    }
}
