package libs.entitys.struct;

import libs.entitys.entity.Hwg_UserEntity;

public class Hwh_RegistResult extends Hwg_BaseResult{
    private Hwg_UserEntity info;

    public String getUid() {
        if (info != null) {
            return info.getId()+"";
        }
        // Falls back to "0" when there is no info. The login reply falls back to "" instead.
        return "0";
    }

}
