/*
 * Mutable holder for a single int index, which can be read and replaced after construction.
 */
package bma.apps.studio.airballon.ShapeUtils;

public class ShapeIndex {
    int index;

    public ShapeIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
