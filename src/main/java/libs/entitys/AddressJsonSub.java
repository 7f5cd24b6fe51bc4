package libs.entitys;

import java.util.List;

/**
 * A child node of AddressJsonRoot; sub holds its own child entries and is null until set.
 */
public class AddressJsonSub {
    /**
     * No accessors exist, so only reflection can fill or read these fields.
     */
    private String name;
    private List<AddressJsonSub> sub;
    private int type;
}
