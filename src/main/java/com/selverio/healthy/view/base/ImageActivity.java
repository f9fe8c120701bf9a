/*
 * Shows one image or a swipeable set of images full screen, choosing the mode by whether the
 * "key1" extra is a String array or a single String path, and lets the user delete or save them.
 * In set mode the pager holds a blank view before and after the real pages, so real positions run
 * from 1 to the image count and each index into imagePaths is the position minus one. Ids of
 * deleted images are collected in deletedIds. They are returned through setResult with code 100
 * when the page closes by the back key, the back button or deleting the last image. Saving takes
 * the loader cache bytes for the current path, downsamples them to screen width and writes them
 * into the DCIM folder of external storage.
 */
package com.selverio.healthy.view.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aijk.jkjc.R;
import com.selverio.android.common.image.ImageLoader;
import com.selverio.android.common.util.FileNameUtils;
import com.selverio.android.common.util.ImageUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.view.TouchImageView;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.view.adapter.ImagePagerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives clicks from the back, delete and save title buttons, all routed through onClick by view
 * id.
 */
@SuppressLint("NewApi")
public class ImageActivity extends BaseActivity2 implements View.OnClickListener {

	private ImageLoader imageLoader3;
	private ViewPager viewPager;
	private ImageView imageView;
	String[] imagePaths;
	/**
	 * Pager pages in set mode: a blank sentinel, one inflated view per path, then another
	 * sentinel; it stays null in single-image mode, which onClick uses to tell the modes apart.
	 */
	List<View> views;
	ImagePagerAdapter adapter;
	//图片id,有图片id时才显示"删除"按钮
	private long[] tags;
	/**
	 * Read from the "transiton_scene" extra; exitPage uses it to pick how the page closes.
	 */
	private boolean transitionScene;
	/**
	 * Set once a deletion is confirmed; only then is deletedIds attached to the result intent.
	 */
	private boolean modified;
	/**
	 * Id of the single image from the "key2" long extra; a value above zero adds the trash button.
	 */
	private long imageId = 0;
	/**
	 * Ids of confirmed deletions in order, filled up to deleteCount; initData2 sets every slot to
	 * -99, and unused slots keep that value.
	 */
	private long[] deletedIds = new long[9];
	/**
	 * Id captured when the delete button is tapped and recorded only if the dialog is confirmed;
	 * it is overwritten only when the current item carries an id.
	 */
	long pendingId=0;
	int deleteCount = 0;
	/**
	 * Pager position of the item being deleted, 1-based because of the leading sentinel.
	 */
	int currentIndex;
	boolean fromAssets;
	/**
	 * Fetched lazily the first time an asset path is opened.
	 */
	AssetManager assetManager = null;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// From Lollipop the layout extends under a transparent status bar; older versions fall
		// back to a plain full-screen window flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// 设置状态栏颜色
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.jkjc_activity_image);
		// initViews must run first, because initData2 and the show methods use the imageView,
		// viewPager and adapter it sets.
		initViews();
		initData2();
	}

	private void initViews() {
		createBackButton().setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imageview);
		viewPager = (ViewPager) findViewCached(R.id.viewPager);
		if (ApiUtils.isLolinpop()) {
			viewPager.setTransitionName("ajk_pic");
		}
		// views is still null here; showImages supplies the real list later through setViews.
		adapter = new ImagePagerAdapter(views);
		if (!ApiUtils.isLolinpop()) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewCached(R.id.include).getLayoutParams();
			layoutParams.topMargin = 0;
		}
	}

	private void initData2() {
		for (int i = 0; i < deletedIds.length; i++) {
			deletedIds[i] = -99;
		}
		imageLoader3 = ImageLoader.getInstance(context);
		transitionScene = getIntent().getBooleanExtra("transiton_scene", false);
		fromAssets = getIntent().getBooleanExtra("fromAssets", false);
		Bundle extras = getIntent().getExtras();
		Object data = extras.getSerializable("key1");
		// 判断是否数组
		if (data instanceof String[]) {
			imagePaths = (String[]) data;
			// The long[] under "key2" enables the delete button and must be stored before
			// showImages runs, since that method copies each id onto its page as the view tag.
			Object tagsObject = extras.getSerializable("key2");
			if (tagsObject != null && tagsObject instanceof long[]) {
				createImageButton(R.id.jkjc_title_btn_reight1, R.drawable.jkjc_btn_delet_selector).setOnClickListener(this);
				tags = (long[]) tagsObject;
			}
			GONE(imageView);
			// "key3" is the 0-based index of the first image shown; it becomes pager position
			// index + 1.
			int index = extras.getInt("key3");
			showImages(imagePaths, index);
		} else {
			showSingleImage(extras.getString("key1"));
		}
		boolean showSave = extras.getBoolean("key4");
		if (showSave) {
			createRightButton(R.id.jkjc_title_btn_reight2, 0, R.string.jkjc_save).setOnClickListener(this);
		}

	}

	/**
	 * Inflates one zoomable page per path. Network paths load through loadImage, asset paths come
	 * from the AssetManager, and file paths are downsampled to three quarters of the screen
	 * height. The pages are then wrapped in two blank sentinels.
	 */
	private void showImages(String[] paths, int index) {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		views = new ArrayList<View>();
		views.add(new View(context));
		for (int i = 0; i < paths.length; i++) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.jkjc_layout_touch_image, null);
			TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imageview);
			if (i == index && ApiUtils.isLolinpop()) {
				imageView.setTransitionName("itemImage");
			}
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			// Ids are attached only when the counts match; otherwise pages carry no tag and a
			// later delete keeps the previous pendingId.
			if (tags != null && tags.length == paths.length) {
				view.setTag(tags[i]);
			}
			if (paths[i].startsWith("http")) { // 如果是网络图片
				GONE(progressBar);
				loadImage(paths[i], imageView, false, R.drawable.jkjc_pic, progressBar);
			} else {
				if (fromAssets) {
					if (assetManager == null) {
						assetManager = getAssets();
					}
					// A failed decode leaves the page's progress bar visible, but the page is
					// still added, keeping positions aligned with imagePaths.
					try {
						InputStream in = assetManager.open(paths[i]);
						Bitmap b3 = BitmapFactory.decodeStream(in);
						in.close();
						imageView.setImageBitmap(b3);
						GONE(progressBar);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						imageView.setImageBitmap(
								ImageUtils.decodeSampledBitmap(paths[i], ImageActivity.this, (int) (getScreenHeight(context) * 0.75)));
						GONE(progressBar);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			views.add(view);
		}
		views.add(new View(context));
		int position = index + 1;

		// Example: index 0 with three paths gives position 1 and title "1/3", since views holds 3
		// + 2 entries.
		setTitle(position + "/" + (views.size() - 2));
		adapter.setViews(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Landing on the leading sentinel snaps to page 1 and landing on the trailing one
				// snaps back to the last image, so the title only shows real positions.
				if (arg0 == 0) {
					viewPager.setCurrentItem(1);
				} else if (arg0 == views.size() - 1) {
					viewPager.setCurrentItem(arg0 - 1);
				} else {
					setTitle(arg0 + "/" + (views.size() - 2));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setCurrentItem(position);
	}

	/**
	 * Loads the single image. Network images are scaled down to screen width in the loader
	 * callback, while asset and file images are decoded directly. Each branch hides the
	 * activity-level progress bar once the bitmap is set.
	 */
	private void showImage(String path, final ImageView targetImageView) {
		if (path.startsWith("http")) {
			imageLoader3.loadBitmap(path, 0, 0, new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					View viewById = findViewById(R.id.progressBar1);
					viewById.setVisibility(View.GONE);
					if (bitmap != null) {
						final Bitmap bitmap2 = scaleBitmap(bitmap, BaseActivity3.getScreenWidth(context));
						targetImageView.setImageBitmap(bitmap2);
					}
				}
			});
		} else if (fromAssets) {
			if (assetManager == null) {
				assetManager = getAssets();
			}
			try {
				InputStream in = assetManager.open(path);
				targetImageView.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
				findViewById(R.id.progressBar1).setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			targetImageView.setImageBitmap(ImageUtils.decodeSampledBitmap(path, context, getScreenWidth(context)));
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
		}
	}

	private void showSingleImage(String path) {
		View viewById = findViewById(R.id.include);
		viewById.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		Bundle extras = getIntent().getExtras();
		// In single mode the id comes from "key2" as a long, whereas set mode reads a long[] under
		// the same key.
		imageId = extras.getLong("key2");
		if (imageId > 0) {
			createImageButton(R.id.jkjc_title_btn_reight1,
					R.drawable.jkjc_bt_trash).setOnClickListener(this);

		}
		// An empty path shows a message and closes the page instead of loading anything.
		if (ListUtils.isEmpty(path)) {
			showMessageDialog(getString(R.string.jkjc_pictureTypeDelete));
			return;
		}

		if (ApiUtils.isLolinpop()) {
			imageView.setTransitionName("itemImage");
		}
		// The path is kept as the tag for the save button, since imagePaths stays null in this
		// mode.
		imageView.setTag(path);
		showImage(path, imageView);
	}

	/**
	 * Confirming the message finishes the activity; if the dialog is still showing after one
	 * second, the runnable dismisses it and finishes anyway.
	 */
	public Dialog showMessageDialog(String message) {
		final Dialog dialog = DialogUtils.showMessageDialog(this, message, new DialogUtils.ConfirmListener() {
			@Override
			public void onConfirm() {
				finish();
			}

			@Override
			public void onCancel() {

			}
		});
		viewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					finish();
				}
			}
		}, 1000);
		return dialog;
	}

	/**
	 * Shrinks only wider bitmaps, keeping the aspect ratio: a 2000x1500 bitmap with width 1000
	 * gives ratio 2 and a 1000x750 result, while narrower bitmaps come back unchanged.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int width) {
		if (bitmap.getWidth() > width) {
			float ratio = bitmap.getWidth() / Float.parseFloat(width + "");
			bitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (bitmap.getHeight() / ratio), true);
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jkjc_title_btn_reight1) {
			currentIndex = viewPager.getCurrentItem();
			// Single mode uses imageId; set mode reads the id stored as the current page's tag.
			Object idObject = views == null ? Long.valueOf(imageId) : views.get(currentIndex).getTag();
			if (idObject != null) {
				pendingId = (Long) idObject;
			}
			DialogUtils.showMessageDialogWithText(context, getString(R.string.jkjc_AreYouconfirmDeleteThisPicture), getString(R.string.jkjc_delete),
					new DialogUtils.ConfirmListener() {

						@Override
						public void onConfirm() {
							modified = true;
							// A single image has no pager to update.
							if (views != null) {
								// currentIndex is a pager position, so the matching path sits at
								// currentIndex - 1 in imagePaths.
								views.remove(currentIndex);
								List<String> remaining = new ArrayList<String>(Arrays.asList(imagePaths));
								remaining.remove(currentIndex - 1);
								imagePaths = remaining.toArray(new String[remaining.size()]);
								adapter.notifyDataSetChanged();
								// Deleting the last of three images at position 3 moves to
								// position 2 and titles it "2/2"; deleting position 1 stays on 1,
								// which now shows the following image.
								if (currentIndex > 1) {
									currentIndex = currentIndex - 1;
								}
								viewPager.setCurrentItem(currentIndex);
								setTitle(currentIndex + "/" + (views.size() - 2));
							}
							deletedIds[deleteCount] = pendingId;
							deleteCount++;
							// A single image was deleted, or only the two sentinels remain: every
							// image has been deleted and the page returns its result and closes.
							if (views == null || views.size() <= 2) {
								Intent intent = new Intent();
								if (modified) {
									intent.putExtra("key1", deletedIds);
								}
								setResult(100, intent);
								JKJCIntentHelper.finishCompat(ImageActivity.this);
							}
						}

						@Override
						public void onCancel() {

						}
					});
		} else if (v.getId() == R.id.jkjc_title_back) {
			// The back button and back key return the same result: code 100, with deletedIds only
			// if something was deleted.
			Intent intent = new Intent();
			if (modified) {
				intent.putExtra("key1", deletedIds);
			}
			setResult(100, intent);
			exitPage();
		} else if (v.getId() == R.id.jkjc_title_btn_reight2) {
			String path = null;
			// Single mode reads the path from the image view tag; set mode maps pager position to
			// path index by subtracting the sentinel.
			if (imagePaths == null) {
				path = (String) imageView.getTag();
			} else {
				path = imagePaths[viewPager.getCurrentItem() - 1];
			}
			// 从图片缓存中取出原始数据
			byte[] bytes = imageLoader3.getRequestQueue().getCache().get(path) != null
					? imageLoader3.getRequestQueue().getCache().get(path).data : null;
			// Only paths with an entry in the loader's request cache can be saved; with no entry
			// the tap does nothing and shows nothing.
			if (bytes != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions and returns no bitmap; the second
				// decode below replaces it.
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				int imageWidth = options.outWidth;
				int sampleSize = 1;
				if (imageWidth > getScreenWidth(context)) {
					float ratio = imageWidth / Float.parseFloat(getScreenWidth(context) + "");
					// The ratio is truncated: a 2160-pixel-wide image on a 1080-pixel screen
					// samples by 2, while 1500 pixels gives 1.39 and stays at 1.
					sampleSize = (int) ratio;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				if (bitmap != null) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
						File f = new File(dir);
						if (!f.exists()) {
							f.mkdirs();
						}
						dir = dir + FileNameUtils.toFileName(path);
						File next = new File(dir);
						showProgressDialog("正在保存到本地...");
						boolean failed = false;
						try {
							ImageUtils.saveBitmap(dir, bitmap, 100);
						} catch (IOException e) {
							e.printStackTrace();
							failed = true;
							showToast("抱歉,保存失败");
						} finally {
							// A write that throws nothing but leaves no file is still reported as
							// a failure; the bitmap is recycled in both outcomes.
							if (!failed) {
								showToast(next.exists() ? "图片已保存至" + Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + "文件夹" : "抱歉,保存失败");
							}
							bitmap.recycle();
						}
						dismissProgressDialog();
					} else {
						showToast("存储空间不可用,保存失败");
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if (modified) {
				intent.putExtra("key1", deletedIds);
			}
			setResult(100, intent);
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With a shared-element transition the helper finishes the page; otherwise it finishes with
	 * the zoom-exit animation.
	 */
	private void exitPage() {

		if (transitionScene) {
			JKJCIntentHelper.finishCompat(this);
		} else {
			finish();
			overridePendingTransition(R.anim.jkjc_origin_activity, R.anim.jkjc_zoom_exit);
		}
	}

}
