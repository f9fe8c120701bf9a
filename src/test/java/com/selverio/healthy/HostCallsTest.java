package com.selverio.healthy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.MeasureDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.GetValueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** What a host app calls besides the screens: the last values, and the news it hands in for the charts. */
@RunWith(RobolectricTestRunner.class)
public class HostCallsTest {

    /** getLastValue with no classify loads the item types first, then maps the card's newest items of each classify by their titles. */
    @Test
    public void lastValuesOfEveryClassify() {
        UpdateBean user = HealthGridTest.user();
        MeasureDataBean[] got = new MeasureDataBean[1];
        boolean[] answered = new boolean[1];
        GetValueUtils.getLastValue(HealthGridTest.host(), user.cardNo, user.cardType, "", user.dataId,
                bean -> { got[0] = bean; answered[0] = true; });
        MainLooper.await(() -> answered[0]);
        assertEquals("150", got[0].systolic);
        assertEquals("85", got[0].diastolic);
        assertEquals("37.6", got[0].temperature);
    }

    /** setExtraNews(…, 4) puts its head first under the blood-pressure chart, the rest as rows. */
    @Test
    public void bloodPressureNewsShowUnderTheChart() throws Exception {
        ArrayList<ExtraItemBean> news = new ArrayList<>();
        news.add(new ExtraItemBean("低盐饮食", "news/2"));
        AijkApi2.setExtraNews(new ExtraItemBean("血压知识", "news/1"), news, AijkApi2.EXTRA_NEWS_BLOOD_PRESSURE);
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 0, null);
        Activity detail = AppWalk.next();
        MainLooper.await(() -> detail.findViewById(R.id.graph_news_title) != null
                && "血压知识".contentEquals(((TextView) detail.findViewById(R.id.graph_news_title)).getText()));
        MainLooper.await(() -> AppWalk.texts(detail.getWindow().getDecorView()).contains("低盐饮食"));
    }
}
