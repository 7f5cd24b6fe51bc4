/*
 * Holds one named address node with a type code and a list of sub-entries, exposed through plain
 * getters and setters; sub stays null until setSub is called.
 */
package libs.entitys;

import java.util.List;

public class AddressJsonRoot {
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
