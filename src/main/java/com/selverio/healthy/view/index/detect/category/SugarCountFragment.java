/*
 * Shows blood sugar statistics for a day, week or month. Each tab click asks SugarRecordPresenter
 * to load or redraw time type 0, 1 or 2. The first automatic day-tab click waits until the
 * fragment is both visible to the user and set up. It fires from whichever of onActivityCreated
 * and setUserVisibleHint happens second.
 */
package com.selverio.healthy.view.index.detect.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aijk.jkjc.R;
import com.selverio.basics.widget.material.MaterialTextView;
import com.selverio.healthy.view.base.BaseFragment2;

public class SugarCountFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set once, on first visibility, and never reset.
     */
    boolean hasBecomeVisible;
    SugarRecordPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_sugar_count, container, false);
        return rootView;
    }


    private void selectTab(int selectedId) {
        int[] ids = {R.id.graph_day, R.id.graph_week, R.id.graph_month};

        for (int id : ids) {
            findView(id).setSelected(selectedId == id);
        }
    }

    private void bindTabClicks() {
        findView(R.id.graph_day).setOnClickListener(this);
        findView(R.id.graph_week).setOnClickListener(this);
        findView(R.id.graph_month).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The type comes from the host activity's intent under "key1", or 0 if absent, and reaches
        // the presenter as numTimes.
        int type = getActivity().getIntent().getIntExtra("key1", 0);
        presenter = new SugarRecordPresenter(this, type);

        bindTabClicks();


        // Covers the case where visibility arrived before the view and presenter existed.
        if (hasBecomeVisible)
            ((MaterialTextView) findView(R.id.graph_day)).performClickAfterAnimation();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.graph_day) {
            selectTab(view.getId());
            presenter.callMethod(0, null);
        } else if (view.getId() == R.id.graph_week) {
            selectTab(view.getId());
            presenter.callMethod(1, null);
        } else if (view.getId() == R.id.graph_month) {
            selectTab(view.getId());
            presenter.callMethod(2, null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !hasBecomeVisible) {
            hasBecomeVisible = true;
            // Covers the case where visibility arrives after setup. Before onActivityCreated the
            // presenter is null, so the click is left to that method.
            if (presenter != null && getView() != null)
                ((MaterialTextView) findView(R.id.graph_day)).performClickAfterAnimation();
        }
    }
}
