/*
 * Shows one titled page of plain text: the title and content fields come from routed String
 * extras, and onCreate puts title in the toolbar and content in the body text view.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;

/**
 * 专家详细介绍页面
 */
@Route(path = "/appoint/DocInfoActivity")
public class DocInfoActivity extends BaseActivity {
    @Autowired
    String title;
    @Autowired
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_info);
        setupToolbar(title);
        ((TextView) findViewById(R.id.content_tv)).setText(content);
    }
}
