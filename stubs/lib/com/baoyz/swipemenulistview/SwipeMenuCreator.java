/*
 * Stand-in: SwipeMenuListView's menu factory (baoyz), which no registry serves.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
