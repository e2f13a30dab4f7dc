/*
 * A mutable holder for one int index, set in the constructor and changeable afterwards.
 */
package bma.apps.studio.interior.ShapeUtils;

public class ShapeIndex {


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ShapeIndex(int index) {
        this.index = index;
    }

    int index;

}
