/*
 * Keeps objects in an array whose first count slots are in use; add appends, growing the array by
 * the fixed increment when full, while get and set index the array with no check against count.
 */
package unnamed;

// A growable list; set() fills a slot that is already there
public class ItemPool {
    private Object[] items;
    private int count, increment;

    public ItemPool(int capacity, int increment) {
        items = new Object[capacity];
        this.increment = increment;
    }

    public ItemPool() {
        this(10, 10);
    }

    public int size() {
        return count;
    }

    public Object get(int index) {
        return items[index];
    }

    public void set(Object item, int index) {
        items[index] = item;
    }

    public void add(Object item) {
        if (count == items.length) {
            // With the defaults, the eleventh add grows the array from 10 to 20 slots.
            Object[] grown = new Object[count + increment];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public boolean contains(Object item) {
        for (int i = 0; i < count; i++) {
            if (item.equals(items[i])) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }
}
