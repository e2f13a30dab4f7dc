/*
 * Mutable holder for one int index, given at construction.
 */
package bma.apps.studio.fruit.ShapeUtils;

public class ShapeIndex {
    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ShapeIndex(int index){
        this.index=index;
    }
}
