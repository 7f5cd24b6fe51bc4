package libs.entitys.struct;

import java.util.List;

import libs.entitys.entity.Hwg_UserEntity;

/**
 * Reply holding a user list. getList returns null when the reply has no list.
 */
public class Hwg_GuideResult extends Hwg_BaseResult {
    private List<Hwg_UserEntity> list;
    public Hwg_GuideResult() {
    }
    public List<Hwg_UserEntity> getList() {
        return list;
    }
}
