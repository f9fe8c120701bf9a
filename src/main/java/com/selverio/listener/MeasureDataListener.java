/*
 * Callback receiving each new measurement record.
 */
package com.selverio.listener;

import com.selverio.healthy.bean.MeasureDataBean;

public interface MeasureDataListener {

    /**
     * 接受到新的测量数据
     */
    public void onMeasureData(MeasureDataBean measureData);
}
