/*
 * Mutable holder for one int index with a getter and a setter.
 */
package bma.apps.studio.snowhill.ShapeUtils;

public class ShapeIndex {
    int value;

    public ShapeIndex(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
