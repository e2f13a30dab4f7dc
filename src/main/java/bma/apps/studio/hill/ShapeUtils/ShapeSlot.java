/*
 * Wraps one mutable int index, set by the constructor and changed through the setter.
 */
package bma.apps.studio.hill.ShapeUtils;

public class ShapeSlot {
    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ShapeSlot(int index) {
        this.index = index;
    }
}
