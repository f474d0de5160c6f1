package unnamed;

// A gun part: which gun class and slot it fits, its icon and what it adds to the gun
public class Item {
    // {gun class, slot, icon, power, speed, accuracy, range}
    // slots: 0 枪管, 1 悬挂, 2 握把, 3 弹夹, 4 撞针
    public static final byte[][] itemTable = new byte[][] {
        {0, 0, 0, 0, 0, 10, 20}, {0, 1, 0, 0, 0, 20, 0}, {0, 2, 0, 0, 10, 10, 0}, {0, 3, 0, 0, 20, 0, 0}, {0, 4, 0, 20, 0, 0, 0},
        {1, 0, 1, 0, 0, 10, 20}, {1, 1, 1, 0, 0, 20, 0}, {1, 2, 1, 0, 10, 10, 0}, {1, 3, 1, 0, 20, 0, 0}, {1, 4, 1, 20, 0, 0, 0},
        {2, 0, 2, 0, 0, 10, 20}, {2, 1, 2, 0, 0, 20, 0}, {2, 2, 2, 0, 10, 10, 0}, {2, 3, 2, 0, 20, 0, 0}, {2, 4, 2, 20, 0, 0, 0},
    };

    public int id, kind, slot, iconIndex;
    public int powerBonus, speedBonus, accuracyBonus, rangeBonus;

    public Item(int id) {
        byte[] row = itemTable[id];
        this.id = id;
        kind = row[0];
        slot = row[1];
        iconIndex = row[2];
        powerBonus = row[3];
        speedBonus = row[4];
        accuracyBonus = row[5];
        rangeBonus = row[6];
    }

    public boolean equals(Object other) {
        return other instanceof Item && ((Item) other).id == id;
    }

    public int hashCode() {
        return id;
    }
}
