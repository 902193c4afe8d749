/*
 * A cursor over a size and an index that subclasses set; next only moves forward.
 */
package com.valvirel.watasiha.programabletimer.newcode;

public abstract class MyIterator {
    private int size;
    private int index;

    public MyIterator() { }

    public boolean hasNext() {
        // True while a later index exists: size 3 gives true at index 1 and false at index 2.
        return size > index + 1;
    }

    public void next() {
        index++;
    }

    public int getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    protected void setIndex(int index) {
        this.index = index;
    }
}
