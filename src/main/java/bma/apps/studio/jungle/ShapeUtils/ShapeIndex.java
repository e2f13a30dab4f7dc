/*
 * Mutable holder for one int index, set through the constructor or setIndex.
 */
package bma.apps.studio.jungle.ShapeUtils;

public class ShapeIndex {
    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ShapeIndex(int index) {
        this.index = index;
    }
}
