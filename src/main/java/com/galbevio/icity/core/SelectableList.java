/*
 * An ArrayList with one extra int, the selected index, which starts at 0 and changes only through
 * setSelectPosition. Adding, removing or clearing items never adjusts it, so it can point past the
 * end, for example 0 on an empty list.
 */
package com.galbevio.icity.core;

import java.util.ArrayList;

/**
 * A list that also remembers which of its items is selected.
 */
public class SelectableList<T> extends ArrayList<T> {

    private int selectPosition = 0;

    public SelectableList() {
        super();
    }

    public SelectableList(int capacity) {
        super(capacity);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
