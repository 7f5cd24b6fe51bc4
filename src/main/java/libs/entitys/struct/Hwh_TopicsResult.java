package libs.entitys.struct;

import java.util.List;

import libs.entitys.entity.Hwg_TopicInfo;

/**
 * Paged topic reply. getList returns null when the reply has no list.
 */
public class Hwh_TopicsResult extends Hwg_BaseResult{
    private int total;
    private int page;
    private int count;
    private List<Hwg_TopicInfo> list;
    public List<Hwg_TopicInfo> getList() {
        return list;
    }
}
