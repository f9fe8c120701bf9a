/*
 * Loads a doctor photo into an ImageView with Glide, from the URL baseUrl + phone + ".jpg". It
 * shows a default header drawable while loading and on error.
 */
package com.dallavan.appoint.dialog;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.arouter.IAppService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class HeaderLoader {
    /**
     * Fetched once, when the class is first initialized, from the IAppService that ARouter
     * returns. ARouter must be ready before the first use.
     */
    private static String baseUrl;
    static {
        baseUrl = ARouter.getInstance().navigation(IAppService.class).getDoctorPhotoUrl();
    }
    public static void loadHeader(Context context, String phone, ImageView imageView) {
        Log.d("TAG", "loadHeader: "+ baseUrl + phone+ ".jpg");
        Glide.with(context).load(baseUrl + phone + ".jpg")
                .apply(new RequestOptions()
                        .placeholder(R.drawable.base_doc_header_default)
                        .error(R.drawable.base_doc_header_default))
                .into(imageView);
    }
}
