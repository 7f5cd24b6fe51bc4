package libs.entitys;

import java.util.List;

/**
 * A child node of AddressJsonRoot; sub holds its own child entries and is null until set.
 */
public class AddressJsonSub {
    private String name;
    private List<AddressJsonSub> sub;
    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSub(List<AddressJsonSub> sub) {
        this.sub = sub;
    }

    public List<AddressJsonSub> getSub() {
        return sub;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
