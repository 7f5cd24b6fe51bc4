package libs.entitys.struct;

public class Hwg_GiftResult extends Hwg_BaseResult{
    private float total;
    private float today;
    /**
     * Keeps the value 3 when the parsed reply carries no count.
     */
    private int count = 3;

    public float getMoney() {
        return total;
    }

    public float getToday() {
        return today;
    }

    public int getCount() {
        return count;
    }
}
