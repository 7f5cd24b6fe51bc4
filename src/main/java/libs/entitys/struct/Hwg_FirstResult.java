package libs.entitys.struct;

import java.util.List;

import libs.entitys.entity.Hwg_InfoEntity;

/**
 * Reply carrying a list. getList returns null when the reply has no list.
 */
public class Hwg_FirstResult extends Hwg_BaseResult{
    private List<Hwg_InfoEntity> list;

    public List<Hwg_InfoEntity> getList() {
        return list;
    }
}
