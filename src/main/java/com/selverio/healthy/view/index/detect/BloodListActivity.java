/*
 * Shows one list screen of recorded readings, choosing its title and its content fragment from the
 * integer extra "key1". Type 0 gets the blood-pressure record fragment, type 5 the sugar record
 * fragment, and every other value gets the general list fragment, all placed in the same
 * container.
 */
package com.selverio.healthy.view.index.detect;

import android.os.Bundle;

import com.aijk.jkjc.R;
import com.selverio.healthy.view.base.BaseActivity3;
import com.selverio.healthy.view.index.detect.category.BloodPressureRecordFragment;
import com.selverio.healthy.view.index.detect.category.GeneralListFragment;
import com.selverio.healthy.view.index.detect.category.SugarRecordFragment;

public class BloodListActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_blood_list);
        // A missing extra reads as 0, so the screen falls back to the blood-pressure title and
        // fragment.
        mListType = getIntent().getIntExtra("key1", 0);
        createBackButton();
        String title = "";
        if (mListType == 0) {
            title = "血压记录";
        } else if (mListType == 1) {
            title = "血氧列表";
        } else if (mListType == 2) {
            title = "体温列表";
        } else if (mListType == 4) {
            title = "体重列表";
        } else if(mListType == 5){
            title = "血糖列表";
        }  else if(mListType == 7){
            title = "体脂列表";
        }  else if(mListType == 8) {
            title = "心率列表";
        }
        // Values 3 and 6, and any value outside the listed ones, leave the title empty while still
        // showing the general list.
        setTitleText(title);
        if (mListType == 0) {
            switchFragment(currentFragment, new BloodPressureRecordFragment(), R.id.confainer);
        } else if(mListType == 5) {
            switchFragment(currentFragment, new SugarRecordFragment(), R.id.confainer);
        }else {
            switchFragment(currentFragment, new GeneralListFragment(), R.id.confainer);
        }
    }

    public int mListType;
}
