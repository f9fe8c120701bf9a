/*
 * Starts Activities with explicit Intents aimed at a target class, usually putting one argument
 * under KEY1. The result-returning variants that carry a value also set KEY2 to true, while the
 * Bundle one sets KEY1 to true. The transition variants add TRANSITION_SCENE set to true and pass
 * scene-transition options; they fall back to a plain start below API 16 or when starting with
 * options throws. finishCompat is the closing counterpart and finishes after the transition on API
 * 21 and later. Every for-result and transition method casts the Context to Activity, so callers
 * must pass an Activity to those.
 */
package com.selverio.healthy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * 本文件用于：Api指定Intent生成
 */
@SuppressLint("NewApi")
public class JKJCIntentHelper {
	/**
	 * Extra name under which each single-value helper stores its argument; the Bundle for-result
	 * variant stores its true flag here instead.
	 */
	public final static String KEY1 = "key1";
	/**
	 * Set to true by the for-result variants that carry a value; the openClass methods never set
	 * it.
	 */
	public static final String KEY2 = "key2";
	public final static String KEY3 = "key3";
	public static final String KEY4 = "key4";
	public static final String KEY5 = "key5";
	public static final String ACTION_MONITOR = "aijk://" + "resident/healthy/monitor";
	/**
	 * Boolean extra set to true by every openClassTransition call.
	 */
	public final static String TRANSITION_SCENE = "transiton_scene";

	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode) {
		Intent intent = new Intent(context, toClass);
		// In this overload KEY1 holds the request code itself, so the started Activity receives
		// the same code used for the result.
		intent.putExtra(KEY1, requestCode);
		intent.putExtra(KEY2, true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 * @param s
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode, String s) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, s);
		intent.putExtra(KEY2, true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 * @param s
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode, Serializable s) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, s);
		intent.putExtra(KEY2, true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 * @param i
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode, int i) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, i);
		intent.putExtra(KEY2, true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 * @param i
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode, long i) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, i);
		intent.putExtra(KEY2, true);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity,带返回Key,利用指定Key作为startActivityForResult的Key
	 * 
	 * @param context
	 * @param toClass
	 * @param requestCode
	 * @param bundle
	 */
	public static void openClassForResult(Context context, Class<?> toClass, int requestCode, Bundle bundle) {
		Intent intent = new Intent(context, toClass);
		// The flag goes under KEY1 here, not KEY2. The bundle is merged afterwards, so a KEY1
		// entry in the bundle replaces the true flag.
		intent.putExtra(KEY1, true);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	/**
	 * 打开Activity，不带任何参数
	 * 
	 * @param context
	 * @param toClass
	 */
	public static void openClass(Context context, Class<?> toClass) {
		Intent intent = new Intent(context, toClass);
		context.startActivity(intent);
	}

	public static void openClass(Context context, Class<?> toClass, boolean b) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, b);
		context.startActivity(intent);
	}

	public static void openClass(Context context, Class<?> toClass, int i) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, i);
		context.startActivity(intent);
	}

	/**
	 * A boxed Long binds to putExtra's Serializable overload, unlike the primitive long for-result
	 * variant. A null Long is accepted and stored as null.
	 */
	public static void openClass(Context context, Class<?> toClass, Long i) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, i);
		context.startActivity(intent);
	}

	public static void openClass(Context context, Class<?> toClass, Serializable serializable) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, serializable);
		context.startActivity(intent);
	}

	public static void openClass(Context context, Class<?> toClass, Bundle bundle) {
		Intent intent = new Intent(context, toClass);
		// The bundle's keys are copied as they are, and no KEY1 extra is added.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void openClass(Context context, Class<?> toClass, String s) {
		Intent intent = new Intent(context, toClass);
		intent.putExtra(KEY1, s);
		context.startActivity(intent);
	}

	/**
	 * Activity1 启动 Activity2，且Activity1 与Activity2含有sharedElements元素，用于页面的转场动画
	 * @param context			当前Context
	 * @param bundle			携带数据
	 * @param toClass			startActivity要打开的Class
	 * @param sharedElements	转场动画需要对应的sharedElements
	 */
	public static void openClassTransition(Context context, Bundle bundle,Class<?> toClass, Pair<View, String>... sharedElements) {
		// The Activity cast runs before the try, so a non-Activity Context throws
		// ClassCastException instead of reaching the fallback.
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedElements);
		Intent intent = new Intent(context, toClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Set before starting, so the extra is present on both the options path and the fallback
		// path.
		intent.putExtra(TRANSITION_SCENE, true);
		try {
			// startActivity with an options Bundle exists only from API 16, so older devices start
			// without the transition.
			if (android.os.Build.VERSION.SDK_INT >= 16) {
				context.startActivity(intent, options.toBundle());
			}else {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Retries without options, so a failure in the transition path still opens the screen.
			context.startActivity(intent);
		}
	}
	
	/**
	 * Activity1 启动 Activity2，且Activity1 与Activity2含有sharedElements元素，用于页面的转场动画
	 * @param context			当前Context
	 * @param toClass			startActivity要打开的Class
	 * @param view				转场动画的共享View
	 * @param name				共享View的转场名称
	 */
	public static void openClassTransition(Context context,Class<?> toClass,View view,String name) {
		// Delegates with a null bundle and a null requestCode, which leads to a plain
		// startActivity with the transition.
		openClassTransition(context, toClass, view, name, null, null);
	}
	
	
	
	/**
	 * Activity1 启动 Activity2，且Activity1 与Activity2含有sharedElements元素，用于页面的转场动画
	 * @param context			当前Context
	 * @param toClass			startActivity要打开的Class
	 * @param view				转场动画的共享View
	 * @param name				共享View的转场名称
	 * @param bundle			携带数据
	 */
	public static void openClassTransition(Context context,Class<?> toClass,View view,String name,Bundle bundle) {
		openClassTransition(context, toClass, view, name, bundle, null);
	}
	
	/**
	 * 
	 * @param context
	 * @param toClass
	 * @param view
	 * @param name
	 * @param requestCode
	 */
	public static  void openClassTransition(Context context,Class<?> toClass,View view,String name,Integer requestCode) {
		// An int argument boxes to this Integer overload; the Bundle overload cannot take it.
		openClassTransition(context, toClass, view, name, null, requestCode);
	}

	/**
	 * Activity1 启动 Activity2，且Activity1 与Activity2含有sharedElements元素，用于页面的转场动画
	 * @param context			当前Context
	 * @param toClass			startActivity要打开的Class
	 * @param view				转场动画的共享View
	 * @param name				共享View的转场名称
	 * @param bundle			携带数据
	 * @param requestCode		为null时不需要返回结果
	 */
	public static  void openClassTransition(final Context context, final Class<?> toClass,final View view,final String name,final Bundle bundle,final Integer requestCode) {
		Activity activity1 = (Activity)context;
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity1, view, name);
		// setExitSharedElementCallback with this callback type is available only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
		// Replaces any exit callback already set on the activity with one that only defers to the
		// default behaviour.
		activity1.setExitSharedElementCallback(new SharedElementCallback() {
			@Override
			public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements,
					List<View> sharedElementSnapshots) {
				super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
			}
		});
		}
		Intent intent = new Intent(context, toClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.putExtra(TRANSITION_SCENE, true);
		try {
			// A null requestCode selects startActivity; otherwise the Integer is unboxed for
			// startActivityForResult.
			if (requestCode==null) {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					context.startActivity(intent, options.toBundle());
				}else {
					context.startActivity(intent);
				}
			}else {
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					((Activity)context).startActivityForResult(intent, requestCode, options.toBundle());
				}else {
					((Activity)context).startActivityForResult(intent, requestCode);
				}
			}
		} catch (Exception e) {
			// Repeats the same result-or-not choice without options, so the caller's request code
			// is kept on fallback.
			if (requestCode==null) {
				context.startActivity(intent);
			}else {
				activity1.startActivityForResult(intent, requestCode);
			}
		}
	}

	public static void openClassTransition(Context context, Class<?> toClass, Pair<View, String>... sharedElements) {
		// Passes a null bundle, so TRANSITION_SCENE is the only extra.
		openClassTransition(context, null, toClass, sharedElements);
	}

	/**
	 * On API 21 and later, finishAfterTransition runs the reverse scene transition before
	 * finishing; older devices just finish.
	 */
	public static void finishCompat(Activity activity){
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			activity.finishAfterTransition();
		}else {
			activity.finish();
		}
	}
}
