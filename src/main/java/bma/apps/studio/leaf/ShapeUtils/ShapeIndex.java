/*
 * Holds a single mutable int, set by the constructor and changed through setValue.
 */
package bma.apps.studio.leaf.ShapeUtils;

public class ShapeIndex {

    int value = 0;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ShapeIndex(int value) {
        this.value = value;
    }
}
