package libs.entitys.struct;

import java.util.ArrayList;
import java.util.List;

public class Hwg_PhotoResult extends Hwg_BaseResult{
    List<Photo> list;
    /**
     * Returns only the urls, in list order. Returns null, not an empty list, when the reply has no
     * list.
     */
    public List<String> getPhotos() {
        if (list != null) {
            ArrayList<String> res = new ArrayList<>();
            for (Photo item : list) {
                res.add(item.url);
            }
            return res;
        }
        return null;
    }

    class Photo {
        String url;
    }
}
