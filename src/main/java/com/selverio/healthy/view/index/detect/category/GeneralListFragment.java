/*
 * Shows one category of recorded health measurements as a paged list, with the category chosen by
 * the "key1" intent extra. Paging and the empty view go through a RecordListHelper presenter:
 * loadData and the see-more button both call its action 0 and append each returned page to the
 * MonitorDataAdapter, while the helper shows or hides the see-more button and asks this fragment
 * for the empty view. Category 5 loads the first time the fragment becomes visible, guarded by the
 * loaded flag; every other category loads as soon as the view is created. The hosting activity
 * must be a BloodListActivity, since its mListType is read by cast.
 */
package com.selverio.healthy.view.index.detect.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.aijk.jkjc.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.view.adapter.MonitorDataAdapter;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.view.index.detect.BloodListActivity;

import java.util.List;

public class GeneralListFragment extends BaseFragment2 {

    private SwipeMenuListView listView;
    private MonitorDataAdapter adapter;
    private ViewHelper presenter;
    private int emptyType;
    /**
     * Number of the last page that brought rows, starting at 1; the see-more button asks for page
     * + 1.
     */
    private int page = 1;
    int listType;
    private String emptyText = "";
    /**
     * Called by RecordListHelper when a page comes back empty with a result code other than -400
     * or -100, showing the given text over the blank-record image.
     */
    @Override
    public View createEmptyView(String s) {
        return showEmptyView(s, R.drawable.img_record_blank, false, null);
    }

    /**
     * Fetches the current page with 20 rows per page and appends it; the page number is left
     * unchanged, so this serves the first load.
     */
    void loadData(){
        presenter.callMethod(0, new PresenterCallback() {
            @Override
            public void onCallback(int action, Object... args) {
                if (action == 0) {
                    adapter.addItems((List) args[0]);
                    updateListHeight();
                }
            }
        }, page, 20);
    }

    /**
     * Only category 0 gets a fixed height of 53dp per row times the adapter count; for example 4
     * rows at a density where 53dp is 106px gives 424px, while other categories keep whatever
     * height the layout gives them.
     */
    void updateListHeight(){
        if(listType==0){
            listView.getLayoutParams().height= DensityUtils.dpToPx(context,53.0F)*adapter.getCount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_bloodpressurelist, container, false);
        return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Defaults to 0 when the extra is absent, so a missing extra is treated as category 0.
        listType = intent.getIntExtra("key1", 0);
        // Picks the no-records message for the category (blood pressure, blood oxygen,
        // temperature, weight, blood sugar, body fat, heart rate); categories 7 and 8 share
        // emptyType 5 with category 5, and any other value leaves the text empty.
        switch (listType) {
        case 0:
        	emptyType = 0;
    		emptyText = "真没劲，你都没有记录血压数据";
    		break;
    	case 1:
        	emptyType = 1;
    		emptyText = "真没劲，你都没有记录血氧数据";
    		break;
    	case 2:
        	emptyType = 2;
    		emptyText = "真没劲，你都没有记录体温数据";
    		break; 
    	case 4:
        	emptyType = 4;
    		emptyText = "真没劲，你都没有记录体重数据";
    		break;	
    	case 5:
        	emptyType = 5;
    		emptyText = "真没劲，你都没有记录血糖数据";
    		break;		
    	case 7:
        	emptyType = 5;
    		emptyText = "真没劲，你都没有记录体脂数据";
    		break;	
    	case 8:
        	emptyType = 5;
    		emptyText = "真没劲，你都没有记录心率数据";
    		break;	

    	default:
    		
    		break;
    	}
		
        listView = (SwipeMenuListView) view.findViewById(R.id.fragment_liebiao_listview);
        // Adapter and presenter take the activity's mListType rather than the listType read above,
        // so the empty text comes from one value while the rows are converted with the other.
        adapter = new MonitorDataAdapter(context, null, ((BloodListActivity)getActivity()).mListType);

        listView.setAdapter(adapter);
    	presenter = new RecordListHelper(this, ((BloodListActivity)getActivity()).mListType,emptyText);
    	// Adds the footer holding the see-more button before any data loads, since the click
    	// listener below is attached to that button.
    	presenter.callMethod(3, null, R.id.fragment_liebiao_listview);
        // Category 5 waits until the fragment is visible; loaded stops setUserVisibleHint from
        // fetching the first page a second time.
        if(listType!=5){
            loadData();
        } else if (getUserVisibleHint() && !loaded) {
            loaded = true;
            loadData();
        }

        // Keeps the parent from intercepting gestures that start on the list, handing them back
        // once a move turns mostly vertical or the finger lifts.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        downY = motionEvent.getY();
                        downX = motionEvent.getX();
                        return false;
                    }
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // 横向滑动较小而纵向滑动超过阈值时交还父视图拦截
                        if (Math.abs(downX - motionEvent.getX()) < 8
                                && (motionEvent.getY() - downY > 8
                                || downY - motionEvent.getY() > 8)) {
                            // For example, down at (100, 200) and a move to (103, 215): horizontal
                            // 3 is under 8 and vertical 15 is over 8, so control falls through to
                            // the release below.
                            break;
                        }
                        return false;
                    }
                    default: {
                        return false;
                    }
                }
                // Reached only from ACTION_UP or a mostly vertical move.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });
        // 查看更多，加载下一页
        findView(R.id.bloodlist_seemore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click the debounce check rejects is dropped without a request.
                if (!debounceClick(v)) {
                    return;
                }
                // The next page is requested; the page number goes up only once it has brought
                // rows (a failed request also calls back, with an empty list).
            	presenter.callMethod(0, new PresenterCallback() {
    	            @Override
    	            public void onCallback(int action, Object... args) {
    	                if (action == 0) {
    	                	if (!((List) args[0]).isEmpty()) {
    	                		page++;
    	                	}
    	                	adapter.addItems((List) args[0]);
    	                	updateListHeight();
    	                }
    	            }
    	        }, page + 1, 20);
            }

        });

    }

	/**
	 * listType is set only in onViewCreated, so a visibility change before that sees 0 and never
	 * loads; onViewCreated covers that case with its own getUserVisibleHint check.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser && !loaded && listType == 5) {
	    	loaded = true;
	    	loadData();
	    }
	}
	/**
	 * True once the first page of the lazily loaded category has been requested; it is never
	 * reset.
	 */
	boolean loaded;
}
