/*
 * Mutable box around one int, set through the constructor or setValue.
 */
package bma.apps.studio.fvd.ShapeUtils;

public class ShapeId {
    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public ShapeId(int value) {
        this.value = value;
    }
}
