/*
 * Full-screen image viewer opened through the "/baselib/ImgActivity" route. The url field is
 * filled by ARouter injection from the intent, then the toolbar and zoomable image view are set
 * up, and Glide loads the url into that view. A loading message stays up until Glide reports
 * success or failure, and a toast is shown on failure.
 */
package com.dallavan.baselib.activity.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ZoomImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

@Route(path = "/baselib/ImgActivity")
public class ImgActivity extends BaseActivity {

    /**
     * Assigned in initViews; loadImage passes it to Glide's into, so initViews must run first.
     */
    private ZoomImageView imageView;
    @Autowired
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_img);
        // Must run before loadImage, which loads the url filled in here.
        ARouter.getInstance().inject(this);
        initViews();
        loadImage();
    }

    private void loadImage() {
        // Stays visible until one of the two listener callbacks below dismisses it.
        showLoadingMessage("正在加载图片...");
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dismissLoading();
                        ToastUtil.show("图片加载失败");
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoading();
                        // Returning false lets Glide put the drawable into imageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ScreenUtils.initToolbar(this, toolbar);

        // The toolbar and status bar are both made transparent so the image shows behind them.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setNavigationIcon(R.drawable.base_icon_close);
        ScreenUtils.setTransparentStatusBar(this);
        ScreenUtils.fitStatusBar(this, toolbar);

        imageView = findViewById(R.id.zoom_iv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The top margin equals the status bar height, so the image starts below the transparent
        // status bar.
        params.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
    }
}
