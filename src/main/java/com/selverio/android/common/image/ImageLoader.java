/*
 * Loads remote images through one Volley request queue and delivers them to a callback or straight
 * to an ImageView. Decoded bitmaps are kept in an in-memory LRU cache keyed by url together with
 * the target width and height. Each load first asks Volley's disk cache for the url's raw bytes.
 * On a hit it tries the sized memory key, and if that misses it downsamples the bytes on a
 * background AsyncTask. On a disk miss it fetches over the network. getInstance must be called
 * first, since the private constructor builds the queue from the static context it stores.
 */
package com.selverio.android.common.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.aijk.jkjc.R;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.selverio.android.common.util.ImageUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;

import java.util.concurrent.Executors;

/**
 * 封装自Volley。
 */
public class ImageLoader {

    private RequestQueue requestQueue;
    private com.android.volley.toolbox.ImageLoader     volleyLoader;
    /**
     * Static and assigned in the constructor, which runs once, so every load shares one memory
     * cache.
     */
    private static MemoryImageCache cache;

    private static ImageLoader instance;
    /**
     * Overwritten on every getInstance call, so screen-size fallbacks use the context passed most
     * recently.
     */
    private static Context context;

    private ImageLoader() {
        requestQueue = Volley.newRequestQueue(context);
        cache = new MemoryImageCache();
        volleyLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, cache);
    }

    /**
     * Synchronized so two threads cannot both see instance as null and build two queues.
     */
    public synchronized static ImageLoader getInstance(final Context context) {
        ImageLoader.context = context;
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 创建一个内存缓存。
     */
    private class MemoryImageCache implements ImageCache {

        private LruCache<String, Bitmap> lruCache;

        public MemoryImageCache() {

            // The budget is one eighth of the heap limit, in bytes, because sizeOf returns byte
            // counts; a 64 MB limit gives 8 MB.
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            int memoryLength=maxMemory/8;
            lruCache = new LruCache<String, Bitmap>(memoryLength) {
                protected int bitmapSize(String key, Bitmap value) {
                    // Bytes per row times rows: a 100x100 ARGB_8888 bitmap has 400-byte rows and
                    // counts as 40000.
                    return value.getRowBytes() * value.getHeight();
                }

                @Override
                protected int sizeOf(String s, Bitmap bitmap) {
                    return bitmapSize(s, bitmap);
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return lruCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            lruCache.put(url, bitmap);
        }
    }

    /**
     * 生成cacheKey;目的是为不同的宽度来解析bitmap,以备后续再变换时有多重选择.
     */
    private String buildCacheKey(String url, int w, int h) {
        // Example: url "u.png", w 480 and h 800 give "#W480#H800u.png", so each size of one url
        // gets its own entry.
        return new StringBuilder(url.length() + 12).append("#W").append(w)
                .append("#H").append(h).append(url).toString();
    }

    /**
     * Decodes the url's bytes from Volley's disk cache down to width w, keeping the aspect ratio,
     * and returns null when no bytes are cached; callers run it on a background thread.
     */
    public Bitmap decodeScaled(String url,int w){

        Cache.Entry entry = requestQueue.getCache().get(url);
        if(entry == null || entry.data == null){
            return null ;
        }



        byte[] data = entry.data;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth without allocating pixel memory.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        if (options.outWidth > w){
            // Truncating division: outWidth 1000 and w 300 give 3.33, so a sample size of 3.
            options.inSampleSize = (int) (options.outWidth / (Float.parseFloat("" + w)))  ;
        }else{
            options.inSampleSize = 1 ;
        }


        options.inJustDecodeBounds = false;


        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                options);

        // Sampling alone can leave the width above w. In the example above, width 333 is scaled to
        // 300, and the height is divided by the same ratio, about 1.11.
        if (bitmap.getWidth() > w){
            float ratio = bitmap.getWidth() / (Float.parseFloat("" + w)) ;
            bitmap = Bitmap.createScaledBitmap(bitmap, w, (int) (bitmap.getHeight()/ratio),true );
        }


        return bitmap ;

    }

    public RequestQueue getRequestQueue(){
        return this.requestQueue ;
    }

    /**
     * 使用高版本的Android线程池
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeTask(AsyncTask<Object, Integer, Object> task, Object... params){
        // On API 11 and later each call runs its task on a newly created cached thread pool; older
        // versions use AsyncTask.execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(Executors.newCachedThreadPool(),params);
        }else{
            task.execute(params);
        }



    }

    /**
     * Receives null when the url is empty, decoding yields nothing, or the request fails.
     */
    public interface BitmapCallback{
        public void onBitmapLoaded(Bitmap b);
    }

    /**
     * 使用该方法加载图片。 :)
     *允许保存cache起来.然后在decodeScaled方法中拿出来,尝试多次解析,需要处理OOM
     *
     * @param url        图片的网络地址
     * @param viewWidth  图片显示的控件宽度
     * @param viewHeight 图片显示空间高度
     */
    public void loadBitmap(final String url, int viewWidth, int viewHeight, final BitmapCallback callback) {

        // A non-positive size falls back to the screen's dimensions, so the key and decode width
        // stay positive.
        final int  w = (viewWidth <= 0)  ? ImageUtils.getScreenWidth(context) : viewWidth ;
        final int  h = (viewHeight <= 0) ? ImageUtils.getScreenHeight(context) : viewHeight ;

        if (TextUtils.isEmpty(url)) {
            if(callback != null ){
                    callback.onBitmapLoaded(null);
            }
            return;
        }

        Cache.Entry entry = requestQueue.getCache().get(url);
        // Built before branching so the decode path and the network path store under the same key.
        final String key = buildCacheKey(url,w,h) ;

        if(entry != null && entry.data != null){

            //1.查找cache

            Bitmap bitmap = cache.getBitmap(key);
            if(bitmap != null){
                if(callback != null){
                    callback.onBitmapLoaded(bitmap);
                }
                return ;
            }

            executeTask(new AsyncTask<Object, Integer, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Object... params) {
                    // The width arrives as the task parameter w passed to executeTask.
                    int width = (Integer )params[0] ;
                    return decodeScaled(url,width);
                }

                @Override
                protected void onPostExecute(Object bitmap) {
                    super.onPostExecute(bitmap);

                    Bitmap b =   (Bitmap)bitmap ;

                    // onPostExecute runs on the main thread, so the callback is invoked there and
                    // the result is then cached under the sized key.
                    if ( b != null){
                        Logger.log(b.getWidth() + "x" + b.getHeight() + "从缓存中读取 " + url);
                        callback.onBitmapLoaded(b);
                        cache.putBitmap(key, b);
                        return;
                    }
                    callback.onBitmapLoaded(null);
                }
            },w) ;
            return ;
        }


        // On a disk-cache miss, Volley's ImageRequest fetches the image and decodes it to fit
        // within w by h in RGB_565, at two bytes per pixel.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                    // The memory cache is filled here only when a callback was given.
                    if (bitmap != null) {

                        cache.putBitmap(key, bitmap);
                    }
                }
            }
        }, w, h, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError err) {
                        Logger.e("ImageLoader", err.getMessage(), err);
                        if (callback != null) {
                            callback.onBitmapLoaded(null);
                        }


                    }
                });

        requestQueue.add(request);

    }


    /**
     * 默认图片的加速采用屏幕的宽高
     * 禁止在回调中去调用setImageView进行处理操作
     *
     * @param url
     * @param view 需要加载图片的View
     * @param placeHolder
     */
    public void display(String url, ImageView view, int placeHolder) {
        // Uses the screen's width and height as the target size.
        displayImage(url, view, placeHolder,
                ImageUtils.getScreenWidth(context),
                ImageUtils.getScreenHeight(context));
    }


    /**
     * 这个方法的设计目的就是把ImageView传递过来,然后在callback中去执行将Bitmap绑定到ImageView上的操作.
     *
     * @param url         图片的网络地址
     * @param view        需要加载图片的View ,用于回调函数;
     * @param placeHolder 默认显示的图片,当没有加载出来时
     */
    public void displayImage(final String url, final ImageView view,
                             final int placeHolder, int w, int h) {


        // An empty url, or one Uri.parse finds no host in (such as "a.png"), just shows the
        // placeholder.
        if (ListUtils.isEmpty(url) || Uri.parse(url).getHost() == null) {
            view.setImageResource(placeHolder);
            return;
        }

        //因为该view可能用于listview的重复使用.那么在回调函数中,判断,只有当前的view在要求的url中才进行setBitmap操作;
        view.setTag(R.id.jkjc_img_load_tag, url);

        // The view was just tagged with this url, so the later callbacks can tell whether a
        // recycled list row has since been given a different url.
        final int width = w;
        final int height = h;
        final String key = buildCacheKey(url, width, height);


        //尝试显示内存
        Cache.Entry cacheEntry = requestQueue.getCache().get(url);

        if (cacheEntry != null && cacheEntry.data != null) {

            Bitmap bitmap = cache.getBitmap(key);

            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            }


            executeTask(new AsyncTask<Object, Integer, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Object doInBackground(Object... params) {
                    return decodeScaled(url,width);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    Bitmap bitmap = (Bitmap) o;
                    // Applies the bitmap only if the view's tag still equals this url; otherwise
                    // the placeholder is shown.
                    if (bitmap != null && url.equals(view.getTag(R.id.jkjc_img_load_tag))) {
                        Logger.log(bitmap.getWidth() + "x" + bitmap.getHeight() + "从缓存中读取 " + url);
                        // Marks the view as successfully loaded under a separate tag.
                        view.setTag(R.id.jkjc_img_load_success, true);
                        view.setImageBitmap(bitmap);
                        cache.putBitmap(key, bitmap);
                    } else {
                        view.setImageResource(placeHolder);
                    }

                }
            });


            return;

        }


        // On a disk miss, the request goes through volleyLoader, which was built over the same
        // MemoryImageCache.
        ImageContainer container = volleyLoader.get(url, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError err) {

                Logger.e("ImageLoader", "NetworkResponse Error " + url);
                view.setImageResource(placeHolder);
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isCache) {
                // Volley's ImageLoader can call this at once with a null bitmap before the request
                // finishes, which shows the placeholder here. The real result arrives in a later
                // call, scaled to width before it is shown and cached.
                if (response.getBitmap() != null && view.getTag(R.id.jkjc_img_load_tag).equals(url)) {


                    Bitmap bitmap = ImageUtils.scaleBitmapToWidth(response.getBitmap(), width);

                    view.setImageBitmap(ImageUtils.scaleBitmapToWidth(response.getBitmap(), width));
                    view.setTag(R.id.jkjc_img_load_success, true);

                    cache.putBitmap(key, bitmap);
                } else {
                    view.setImageResource(placeHolder);
                }

            }


        }, width, height);


        // If volleyLoader already held the image in memory, the container carries it right away.
        // It is scaled and shown without waiting for a callback.
        if (container != null && container.getBitmap() != null) {



            Bitmap bitmap = ImageUtils.scaleBitmapToWidth(container.getBitmap(), width);

            view.setImageBitmap(bitmap);
            view.setTag(R.id.jkjc_img_load_success, true);
            cache.putBitmap(key, bitmap);
            return;
        }

        // 尚无可用的图片时先显示默认图
        view.setImageResource(placeHolder);
    }

}
