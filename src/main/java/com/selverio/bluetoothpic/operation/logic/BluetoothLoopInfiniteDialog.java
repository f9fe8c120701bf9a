/*
 * Runs a dialog that, one device at a time and in a repeating loop, tries to connect to each bound
 * Bluetooth measuring device listed as JSON in preferences. show() filters that list and starts a
 * background thread that posts a tick every seven seconds. The Handler turns a tick into the next
 * connection attempt only while flag is true, and bluetoothCallType sets flag to false until a
 * result comes back. Each device driver reports JSON through its callback. judgmentStandards
 * parses and judges it, forwards good data to the owner, closes the driver and reopens the gate.
 * dismiss() stops the loop and destroys the drivers.
 */
package com.selverio.bluetoothpic.operation.logic;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.equipment.BluetoothBG;
import com.selverio.bluetoothpic.equipment.BluetoothBlood;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2;
import cn.pedant.SweetAlert.SuccessTickView;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import cn.pedant.SweetAlert.OptAnimationLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all four device callbacks so the dialog itself can be passed as the listener to each
 * driver it creates; it holds at most one driver of each type.
 */
public class BluetoothLoopInfiniteDialog extends Dialog implements View.OnClickListener, BluetoothBG.OnBGBack, BluetoothBlood.OnBPBack, BluetoothMeiLenWeight.OnMeiLenWeightBack, BluetoothSpo2.OnSpo2Back {

  private Context context;
  private Preference preference;
  private String json;//当前绑定过的设备列表
  private FrameLayout error_frame, success_frame, warning_frame;
  private ProgressBar custom_image;
  private View mSuccessLeftMask;
  private View mSuccessRightMask;
  private SuccessTickView msuccessView;
  private Animation mSuccessBowAnim;
  private AnimationSet mSuccessLayoutAnimSet;
  /**
   * Rebuilt by show() to hold types 1 to 3, plus type 4 entries whose bind is "0"; the handler
   * indexes it with i.
   */
  private List<BluetoothInformationHttp> bluetoothInformationHttplist = new ArrayList<>();//当前绑定过的设备列表
  private TextView title_text;//显示文本
  TextView btn_sub;//取消按钮
  private String connectedDeviceName;//当前连接的设备名称
  private String connectedDeviceAddress;//当前连接的设备地址
  private int bluetoothType;//设备类型
  /**
   * Bind value of the device being tried; it stays null until the first attempt, which is why
   * dismiss() checks it for null.
   */
  private String bind;
  private BluetoothBlood bluetoothBlood;//血压计
  private BluetoothBG bluetoothBG;//血糖仪
  private BluetoothSpo2 bluetoothSpo2;//血氧仪
  private BluetoothMeiLenWeight bluetoothMeiLenWeight;//体重秤
  /**
   * Last parsed callback result, overwritten by every callback.
   */
  private BluetoothData bluetoothData;
  //以下是动画
  private Animation anim2;
  private Animation anim1;
  private Thread thread;
  /**
   * Gate for starting a new attempt: false while a device is being tried, set back to true when a
   * result, failure or no-BLE case lets the loop move on.
   */
  public boolean flag = true;
  /**
   * Advances i round robin and tries that device; with three devices, i goes -1, 0, 1, 2, 0. A
   * tick that arrives while flag or god is false is dropped, not queued.
   */
  Handler handlertime = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1 && flag && god) {
        if (bluetoothInformationHttplist.size() - 1 == i) {
          i = 0;
        } else {
          i = i + 1;
        }
        bluetoothCallType(bluetoothInformationHttplist.get(i));
      }
    }
  };
  /**
   * Starts at -1 so the first tick picks index 0; show() resets it for each opening.
   */
  int i = -1;//当前连接设备在列表中的位置
  /**
   * Milliseconds between ticks; an attempt slower than this just causes ticks to be skipped until
   * flag reopens.
   */
  int time = 7 * 1000;
  private OnBluetoothLoopInfiniteBack mcallback;

  public BluetoothLoopInfiniteDialog(Context context, OnBluetoothLoopInfiniteBack callback) {
    super(context, R.style.jkjc_alertDialogTheme2);
    mcallback = callback;
    setContext(context);
    //成功动画
    mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_bow_roate);
    mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);
    //异常和提示动画
    anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
    anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
  }

  //循环连接
  private boolean god = true;

  /**
   * Sleeps, then posts a what=1 message to the handler, repeating while god is true. dismiss()
   * clears god before interrupting, so the exception thrown from sleep is caught and the loop
   * exits on its next check.
   */
  class ThreadShow implements Runnable {
    @Override
    public void run() {
      while (god) {
        try {
          Thread.sleep(time);
          Message msg = new Message();
          msg.what = 1;
          handlertime.sendMessage(msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * An empty list only shows the warning and starts no thread; otherwise the existing thread
   * object is reused if one is set.
   */
  private void blueCirculateConnection() {
    if (bluetoothInformationHttplist == null || bluetoothInformationHttplist.size() <= 0) {
      showPlayAnimation(2, "您未绑定蓝牙设备");//显示警告
      return;
    } else {
      showPlayAnimation(1, " 正在检测你的蓝牙设备");//显示正在连接蓝牙设备动画
    }
    if (null == thread) {
      thread = new Thread(new ThreadShow());
    }
    thread.start();
  }

  //根据蓝牙设备调用不同的接口返回不同的数据
  private void bluetoothCallType(BluetoothInformationHttp bluetoothInformationHttp) {
    String message;
    flag = false;
    connectedDeviceName = bluetoothInformationHttp.getBtcode();//设备号
    connectedDeviceAddress = bluetoothInformationHttp.getDeviceaddress();//设备地址
    // Entries reaching here have dvtype "1" to "4" because show() filtered them, so parsing does
    // not fail.
    bluetoothType = Integer.parseInt(bluetoothInformationHttp.getDvtype());//设备类型
    bind = bluetoothInformationHttp.getBind();
    showPlayAnimation(1, "尝试连接" + connectedDeviceName);
    switch (bluetoothType) {
      case 1://血压
        if (bluetoothBlood == null) {
          bluetoothBlood = new BluetoothBlood(context, this, connectedDeviceName, connectedDeviceAddress);
        }
        bluetoothBlood.onBPCreate();
        return;
      case 2://血糖
        if (bluetoothBG == null) {
          bluetoothBG = new BluetoothBG(context, this, connectedDeviceName, connectedDeviceAddress);
        }
        bluetoothBG.onBGCreate();
        return;
      case 3://血氧
        if (bluetoothSpo2 == null) {
          bluetoothSpo2 = new BluetoothSpo2(context, this, connectedDeviceName, connectedDeviceAddress);
        }
        bluetoothSpo2.onSpo2Create();
        return;
      case 4://体重
        // Without BLE, the weight scale is skipped: flag reopens and control falls through to the
        // warning, so the next tick moves to the next device.
        if (bind.equals("0")) {
          if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            message = "设备不支持蓝牙4.0,正在为你跳转下一个连接...";
            flag = true;
          } else {
            if (bluetoothMeiLenWeight == null) {
              bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context, this, connectedDeviceName, connectedDeviceAddress);
            }
            bluetoothMeiLenWeight.onMLWeightCreate();
            return;
          }
        } else {
          return;
        }
        break;
      // Not reached from the loop, since the filtered list only holds types 1 to 4.
      default:
        message = "请检查蓝牙字典是否完善";
    }
    showPlayAnimation(2, message);//显示警告
    return;
  }

  //关闭蓝牙
  private void closeBlueTooth(int type) {
    switch (type) {
      case 1://血压
        if (bluetoothBlood != null) {
          bluetoothBlood.onBpDestroy();
          bluetoothBlood = null;
        }
        break;
      case 2://血糖
        if (bluetoothBG != null) {
          bluetoothBG.onBGDestroy();
          bluetoothBG = null;
        }
        break;
      case 3://血氧
        if (bluetoothSpo2 != null) {
          bluetoothSpo2.onSpo2Destroy();
          bluetoothSpo2 = null;
        }
        break;
      case 4://体重
        if (bind.equals("0")) {
          if (bluetoothMeiLenWeight != null) {
            bluetoothMeiLenWeight.onMLWeightDestroy();
            bluetoothMeiLenWeight = null;
          }
        }
        break;
    }
  }

  //获取控件ID
  private void findView() {
    // Must run after setContentView; the tick and the two masks are looked up inside
    // success_frame.
    title_text = (TextView) findViewById(R.id.title_text);
    custom_image = (ProgressBar) findViewById(R.id.custom_image);
    error_frame = (FrameLayout) findViewById(R.id.error_frame);
    success_frame = (FrameLayout) findViewById(R.id.success_frame);
    warning_frame = (FrameLayout) findViewById(R.id.warning_frame);
    msuccessView = (SuccessTickView) success_frame.findViewById(R.id.success_tick);
    mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);
    mSuccessRightMask = success_frame.findViewById(R.id.mask_right);
    btn_sub = (TextView) findViewById(R.id.btn_sub);
    btn_sub.setOnClickListener(this);
  }

  //接收数据判断是否成功并且进行下一步循环
  private void judgmentStandards(BluetoothData bluetoothData, int type, String json) {
    System.out.println(json + "    i是" + i);
    if (bluetoothData != null) {//判断非空
      if (bluetoothData.getCode() == 0) {//判断是否是返回0
        showPlayAnimation(3, "连接" + connectedDeviceName + "成功,正在获取数据,并尝试连接下一个蓝牙设备");//显示连接成功动画
        mcallback.onBluetoothLoopInfiniteDataBack(json, type);
        closeBlueTooth(type);
        flag = true;
        return;
      } else {//失败关闭连接打开循环模式
        switch (type) {
          case 1://血压
            // For types 1 to 3, codes -1, -2 and -4 skip this failure branch and reach the end of
            // the method instead.
            if (bluetoothData.getCode() != -1 && bluetoothData.getCode() != -2 && bluetoothData.getCode() != -4) {
              flag = true;
              showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");//显示警告
              closeBlueTooth(1);
              return;
            }
            break;
          case 2://血糖
            if (bluetoothData.getCode() != -1 && bluetoothData.getCode() != -2 && bluetoothData.getCode() != -4) {
              flag = true;
              showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");//显示警告
              closeBlueTooth(2);
              return;
            }
            break;
          case 3://血氧
            if (bluetoothData.getCode() != -1 && bluetoothData.getCode() != -2 && bluetoothData.getCode() != -4) {
              flag = true;
              showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");//显示警告
              closeBlueTooth(3);
              return;
            }
            break;
          case 4://体重
            if (bind.equals("0")) {
              // The weight scale uses its own set of codes that skip failure: -1, -2, -3 and -9.
              if (bluetoothData.getCode() != -1 && bluetoothData.getCode() != -2 && bluetoothData.getCode() != -3 && bluetoothData.getCode() != -9) {
                flag = true;
                showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");//显示警告
                closeBlueTooth(4);
                return;
              }
            } else {
              return;
            }
            break;
          default:
            return;
        }
      }
    } else {
      showPlayAnimation(2, "连接异常");
      return;
    }
    // Reached only for the listed codes: the attempt stays open with the gate closed, and the
    // driver's own message is shown as progress text.
    flag = false;
    String message = bluetoothData.getMessage();
    showPlayAnimation(1, message);
    return;
  }

  //播放动画
  private void playAnimation() {
    if (msuccessView != null) {
      msuccessView.startTickAnim();
    }
    if (mSuccessRightMask != null) {
      mSuccessRightMask.startAnimation(mSuccessBowAnim);
    }
  }

  // Animations won't reset themselves, so we have to do it now that we're
  // done
  private void restore() {
    if (mSuccessLeftMask != null) {
      mSuccessLeftMask.clearAnimation();
    }
    if (mSuccessRightMask != null) {
      mSuccessRightMask.clearAnimation();
    }
  }

  //显示动画//类型动画//1正在连接2异常3成功
  private void showPlayAnimation(int AnimationType, String message) {
    switch (AnimationType) {
      case 1://正在连接
        if (custom_image != null) {
          custom_image.setVisibility(View.VISIBLE);
        }
        if (warning_frame != null) {
          warning_frame.setVisibility(View.GONE);
        }
        if (success_frame != null) {
          success_frame.setVisibility(View.GONE);
        }
        if (title_text != null) {
          title_text.setText(message);
        }

        break;
      case 2://异常动画
        if (custom_image != null) {
          custom_image.startAnimation(anim1);
          custom_image.setVisibility(View.GONE);
        }
        if (success_frame != null) {
          success_frame.setVisibility(View.GONE);
        }
        if (warning_frame != null) {
          warning_frame.setVisibility(View.VISIBLE);
          warning_frame.startAnimation(anim2);
        }
        if (title_text != null) {
          title_text.setText(message);
        }
        break;
      case 3://成功动画
        if (custom_image != null) {
          custom_image.startAnimation(anim1);
          custom_image.setVisibility(View.GONE);
        }
        if (success_frame != null) {
          success_frame.startAnimation(anim2);
          success_frame.setVisibility(View.VISIBLE);
        }
        if (warning_frame != null) {
          warning_frame.setVisibility(View.GONE);
        }
        if (title_text != null) {
          title_text.setText(message);
        }
        playAnimation();
        return;
      default:
        return;
    }
    restore();
  }

  //蓝牙数据回传
  public interface OnBluetoothLoopInfiniteBack {
    void onBluetoothLoopInfiniteDataBack(String json, int type);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    god = false;
    handlertime.removeMessages(1);
    if (thread != null && thread.isAlive()) {
      thread.interrupt();//释放线程消耗cpu
      thread = null;
    }
    if (bluetoothBlood != null) {
      bluetoothBlood.onBpDestroy();
      bluetoothBlood = null;
    }
    if (bluetoothBG != null) {
      bluetoothBG.onBGDestroy();
      bluetoothBG = null;
    }
    if (bluetoothSpo2 != null) {
      bluetoothSpo2.onSpo2Destroy();
      bluetoothSpo2 = null;
    }
    // bind is null if no attempt has run, and the check avoids calling equals on it.
    if (bind != null && !bind.equals("")) {
      if (bind.equals("0")) {
        if (bluetoothMeiLenWeight != null) {
          bluetoothMeiLenWeight.onMLWeightDestroy();
          bluetoothMeiLenWeight = null;
        }
      }
    }
  }

  //血糖回调
  @Override
  public void onBlueToothBGBack(String json) {
    bluetoothData = new Gson().fromJson(json, new TypeToken<BluetoothData<BG>>() {
    }.getType());//解析数据
    judgmentStandards(bluetoothData, bluetoothType, json);
  }

  //血压回调
  @Override
  public void onBlueToothBPBack(String json) {
    bluetoothData = new Gson().fromJson(json, new TypeToken<BluetoothData<BP>>() {
    }.getType());
    judgmentStandards(bluetoothData, bluetoothType, json);
  }

  //体重回调
  @Override
  public void onBlueToothMeiLenWeightBack(String json) {
    bluetoothData = new Gson().fromJson(json, new TypeToken<BluetoothData<MeiLenWeight>>() {
    }.getType());
    judgmentStandards(bluetoothData, bluetoothType, json);
  }

  //血氧回调
  @Override
  public void onBlueToothSpo2Back(String json) {
    bluetoothData = new Gson().fromJson(json, new TypeToken<BluetoothData<Spo2>>() {
    }.getType());
    judgmentStandards(bluetoothData, bluetoothType, json);
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
    findView();
  }

  /**
   * Also creates the Preference used by show() to read the bound-device JSON.
   */
  public void setContext(Context context) {
    this.context = context;
    preference = new Preference(context);
  }

  @Override
  public void show() {
    super.show();
    flag = true;
    god = true;
    i = -1;
    // Stops with a warning when the device has no adapter or Bluetooth is off; no list is loaded
    // and no thread starts.
    if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {//判断是否开启蓝牙
      showPlayAnimation(2, "请开启蓝牙设备");//显示警告
      return;
    }
    json = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);//从缓存中取得设备信息
    if (null == json || json.equals("")) {
      showPlayAnimation(2, "您未绑定蓝牙设备");//显示警告
      return;
    }
    List<BluetoothInformationHttp> listBluetoothInformationHttp = new Gson().fromJson(json, new TypeToken<List<BluetoothInformationHttp>>() {
    }.getType());
    bluetoothInformationHttplist = new ArrayList<>();
    // Keeps only the types bluetoothCallType can drive; type 4 needs bind "0", the same condition
    // used to create and destroy the weight driver.
    for (BluetoothInformationHttp bluetoothInformationHttp : listBluetoothInformationHttp) {
      if ("1".equals(bluetoothInformationHttp.getDvtype())
        || "2".equals(bluetoothInformationHttp.getDvtype())
        || "3".equals(bluetoothInformationHttp.getDvtype())) {
        bluetoothInformationHttplist.add(bluetoothInformationHttp);
      } else if ("4".equals(bluetoothInformationHttp.getDvtype())) {
        if (bluetoothInformationHttp.getBind().equals("0")) {
          bluetoothInformationHttplist.add(bluetoothInformationHttp);
        }
      }
    }

    blueCirculateConnection();

  }


}
