/*
 * Builds two cost groups, the first expanded with two children and the second collapsed with one,
 * and checks the adapter's row view types before and after taps. Each tap goes through a freshly
 * created and bound view holder, so the click handler set up during binding is what changes the
 * rows. types lists the view type of every row in adapter order.
 */
package com.dallavan.baselib.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.dallavan.baselib.adapter.expandable.ExpandableAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.mzfy.adapter.MzfyExpandableAdapter;
import com.dallavan.mzfy.adapter.MzfyExpandableViewHolder;
import com.dallavan.mzfy.model.MzfyChildVo;
import com.dallavan.mzfy.model.MzfyGroupVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grouping rule of the expandable lists (outpatient costs here): a group row, then its children
 * while it is expanded; tapping a group row shows or hides its children.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableAdapterTest {

    /**
     * Parent for every holder the test creates; it gives view inflation the application context.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void rowsFollowEachGroupsExpandedStateAndTapsToggleIt() {
        List<ExpandableItem<MzfyGroupVo, MzfyChildVo>> items = new ArrayList<>();
        MzfyGroupVo drugs = group("西药费", true, "阿莫西林", "布洛芬");
        MzfyGroupVo checks = group("检查费", false, "血常规");
        // The expanded flag given to each item equals the group's own isExpanded, so both start in
        // the same state.
        items.add(new ExpandableItem<>(drugs, drugs.itmeDetails, true));
        items.add(new ExpandableItem<>(checks, checks.itmeDetails, false));
        MzfyExpandableAdapter adapter = new MzfyExpandableAdapter(RuntimeEnvironment.getApplication(), items);

        // Drugs is expanded, giving its row plus two child rows, and checks is collapsed, giving
        // only its row: 4 rows in all.
        assertEquals(Arrays.asList(ExpandableAdapter.TYPE_GROUP, ExpandableAdapter.TYPE_CHILD,
                ExpandableAdapter.TYPE_CHILD, ExpandableAdapter.TYPE_GROUP), types(adapter));

        // Row 3 is the checks group; expanding it appends its one child as row 4.
        tapGroup(adapter, 3);
        assertEquals(Arrays.asList(ExpandableAdapter.TYPE_GROUP, ExpandableAdapter.TYPE_CHILD,
                ExpandableAdapter.TYPE_CHILD, ExpandableAdapter.TYPE_GROUP, ExpandableAdapter.TYPE_CHILD), types(adapter));
        assertEquals("血常规", bind(adapter, 4).detailNameView.getText().toString());

        // Collapsing drugs at row 0 removes its two children, so the checks group moves up to row
        // 1 with its child at row 2.
        tapGroup(adapter, 0);
        assertEquals(Arrays.asList(ExpandableAdapter.TYPE_GROUP, ExpandableAdapter.TYPE_GROUP,
                ExpandableAdapter.TYPE_CHILD), types(adapter));
        assertEquals("检查费", bind(adapter, 1).itemNameView.getText().toString());
    }

    private void tapGroup(MzfyExpandableAdapter adapter, int position) {
        bind(adapter, position).groupLayout.performClick();
    }

    /**
     * Creates a holder of the row's own view type and binds it, as RecyclerView would, so the
     * views and click listener belong to that position.
     */
    private MzfyExpandableViewHolder bind(RecyclerView.Adapter<MzfyExpandableViewHolder> adapter, int position) {
        MzfyExpandableViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static List<Integer> types(RecyclerView.Adapter<?> adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * Every child gets the same amount, quantity and unit; only the names differ.
     */
    private static MzfyGroupVo group(String name, boolean expanded, String... childNames) {
        MzfyGroupVo group = new MzfyGroupVo();
        group.itemName = name;
        group.itmeAmount = "12.5";
        group.isExpanded = expanded;
        group.itmeDetails = new ArrayList<>();
        for (String childName : childNames) {
            MzfyChildVo child = new MzfyChildVo();
            child.detailName = childName;
            child.detailAmount = "6.25";
            child.detailQuantity = "1";
            child.detailUnit = "盒";
            group.itmeDetails.add(child);
        }
        return group;
    }
}
