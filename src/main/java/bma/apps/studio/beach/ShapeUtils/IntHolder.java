/*
 * Mutable box around a single int that callers read and overwrite through its getter and setter.
 */
package bma.apps.studio.beach.ShapeUtils;

public class IntHolder {

    int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public IntHolder(int value) {

    this.value=value;
    }

    }
