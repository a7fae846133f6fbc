/*
 * Hosts a stack of HandleFragment screens and adds a custom action bar, a bound AppService, a
 * partial wake lock and two broadcast receivers. Fragments push themselves onto fragmentStack from
 * their onStart through setSelectedFragment2. switchFragment and popFragment remove the top entry
 * and run the matching fragment transaction. Activity results wait in requestCode, resultCode and
 * resultData and reach currentFragment on resume, or when a hidden fragment is shown again.
 * Receivers, the service binding and the wake lock are set up in onCreate and torn down in
 * onDestroy, so the two methods must stay paired.
 */
package com.welnonor.smartalarm.frame.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.AppService;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.detector.DetectorWindowService;
import com.welnonor.smartalarm.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.管理Fragment
 * 2.增加ToolBar
 */
public class BaseActivity extends AppCompatActivity implements HandledInterface {
    /**
     * Flags the app as in the background when the screen turns off. A screen-on broadcast changes
     * nothing, so the flag stays set until onPause, onStop or onDestroy recomputes it.
     */
    public class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                //开屏
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                //锁屏
                inBackground = true;
            }
        }
    }

    //广播监听器
    public class DetectorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Only the detector action is kept, and each such broadcast replaces detectorIntent
            // with the newest intent.
            if (action.equals("DETECTOR_ACTION")){
                setDetectorIntent(intent);
            }
        }
    }
    /**
     * Null until acquireWakeLock creates it, and null again after releaseWakeLock.
     */
    private PowerManager.WakeLock wakeLock = null; //电源锁
    /**
     * Set in onSaveInstanceState and consumed by the next onResume, which then shortens
     * fragmentStack.
     */
    private boolean stackTrimPending;
    // Fragment栈
    private List<HandleFragment> fragmentStack;
    /**
     * Mirrors the top of fragmentStack and receives results, back presses and service notices; it
     * is null once the last fragment is popped.
     */
    protected HandleFragment currentFragment;
    private AppServiceConnection serviceConnection;

    protected Logger logger;
    protected String tag;
    protected boolean inBackground = false;// 应用是否在后台
    private ScreenBroadcastReceiver screenReceiver; //监听屏幕开关
    private DetectorReceiver detectorReceiver;

    private class AppServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            logger.debug("onServiceConnected");

            // The cast relies on AppService returning its LocalBinder. The binder gets this
            // activity before serviceBound is set and before onServiceReady and the current
            // fragment's onServiceAvailable run, so those callbacks can already use
            // getAppService().
            serviceBinder = (AppService.LocalBinder)binder;
            serviceBinder.setActivity(BaseActivity.this);
            serviceBound = true;
            onServiceReady();
            if (currentFragment != null) {
                currentFragment.onServiceAvailable();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; serviceBinder and serviceBound keep their values, so getAppService() can
            // still return the old binder.
            logger.debug("onServiceDisconnected");
        }
    }

    /**
     * Returns null until onServiceConnected has run, and null again after onDestroy.
     */
    public AppService.LocalBinder getAppService() {
        return serviceBinder;
    }

    private void bindAppService() {
        logger.debug("request bindService");
        // Binds only when no binder is stored; the connection object is kept so onDestroy can
        // unbind the same instance.
        if (serviceBinder == null) {
            Intent intent = new Intent(this, AppService.class);
            serviceConnection = new AppServiceConnection();
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 设置用于子类的布局
     *
     * @return layout ID
     */
    protected int getLayoutId() {
        // Subclasses may return their own layout; onCreate looks up R.id.container in it to fill
        // contentContainer.
        return R.layout.activity_base;
    }

    /**
     * 设置Fragment的用的容器ID
     *
     * @return
     */
    public int getContainerId() {
        // Every add in switchFragment targets this ID, so the layout from getLayoutId must contain
        // a view with it.
        return R.id.container;
    }

    @Override
    public void deliverPendingResult(){
        // A requestCode of 0 means no result is waiting. After delivery all three fields are reset
        // so the same result is not handed over twice. HandleFragment calls this when it is shown
        // again after being hidden.
        if (requestCode != 0) {
            currentFragment.handleActivityResult(requestCode, resultCode, resultData);
            requestCode = 0;
            resultData = null;
            resultCode = 0;
        }
    }

    @Override
    public void setSelectedFragment2(HandleFragment fragment) {
        logger.info("setSelectedFragment()");
        // HandleFragment.onStart calls this, so every start of a tracked fragment makes it current
        // and appends it, and the stack grows with each start.
        currentFragment = fragment;
        if (fragmentStack != null) {
            fragmentStack.add(fragment); // add new Fragment to Fragment-Stack
        }
    }

    public void popFragment() {
        int num = fragmentStack.size();
        // With one fragment or none left, popping closes the activity. If requestCode is not 0,
        // the stored result becomes the activity's own result before finish.
        if (num < 2) {// 出栈最后个Fragment
            fragmentStack.clear();
            currentFragment = null;
            if (requestCode != 0) {
                BaseActivity.this.setResult(resultCode, resultData);
            }
            finish();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //ar[0]=进入动画   ar[1]=退出动画 ar[2]=返回动画 ar[3]=关闭动画
            transaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_right_out,
                    R.anim.fragment_right_in, R.anim.fragment_left_out);
            // Example: stack [A, B, C] gives num 3, so C is removed, B at index 1 is shown, and B
            // becomes currentFragment. The animations mirror the ones in switchFragment.
            transaction.remove(currentFragment).show(fragmentStack.get(num-2));
            fragmentStack.remove(num - 1);// 出栈
            currentFragment = fragmentStack.get(fragmentStack.size() - 1);
            transaction.commit();
        }
    }
    //当有新的intent传入时，自动调用该方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is only stored here and is handled later, when the window gains focus.
        setPendingIntent(intent);
    }

    protected Intent pendingIntent;

    public void setPendingIntent(Intent intent){
        this.pendingIntent=intent;
    }

    /**
     * 处理新传入的intent
     *
     * @param intent
     */
    protected void handlePendingIntent(Intent intent) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on each focus gain with the last stored intent. That intent is null if none
            // arrived, and it is not cleared after handling.
            handlePendingIntent(pendingIntent);
        }
    }


    /**
     * Holds the most recent DETECTOR_ACTION broadcast received by DetectorReceiver.
     */
    public Intent detectorIntent;

    public void setDetectorIntent(Intent intent){
        this.detectorIntent=intent;
    }

    /**
     * BaseService启动完毕
     */
    protected void onServiceReady() {

    }

    //onActivityResult中使用
    protected int requestCode;
    protected int resultCode;
    protected Intent resultData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("onActivityResult()");
        // The result is only stored here; onResume, which follows, delivers it to currentFragment.
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance. If it returns false, or no fragment is current, the
        // top of the stack is popped, which finishes the activity at the last fragment.
        if (currentFragment == null || !currentFragment.handleBackPress()) {
            popFragment();
        }
    }

    private Toast toast;

    private void showToast(Object content, int type) {
        // Cancelling the previous toast keeps only one on screen. The text comes from string
        // concatenation, so a null content shows as "null".
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(this);
        View toastView = LayoutInflater.from(this).inflate(R.layout.layout_toast, null);
        TextView textView = toastView.findViewById(R.id.tv_layout_toast);

        textView.setText("" + content);
        toast.setView(toastView);
        toast.setDuration(type);//0, 1:long
        toast.show();
    }

    protected void showShortToast(Object content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    /**
     * Fills the same three fields as onActivityResult. A value stored here is either delivered to
     * a fragment on the next resume or passed to setResult when the last fragment is popped.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void addFragment(Fragment fragment) {
        switchFragment(fragment, false);
    }

    public void switchFragment(Fragment fragment, boolean keepOldFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //ar[0]=进入动画   ar[1]=退出动画 ar[2]=返回动画 ar[3]=关闭动画
        transaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_left_out,
                R.anim.fragment_left_in, R.anim.fragment_right_out);
        // Only the top entry is touched. When keepOldFragment is true it is hidden and stays on
        // the stack; otherwise it is removed from both the container and the stack. The new
        // fragment is not pushed here, because its own onStart pushes it through
        // setSelectedFragment2.
        if (fragmentStack != null && fragmentStack.size() != 0) {
            if (keepOldFragment) {
                transaction.hide(fragmentStack.get(fragmentStack.size() - 1));
            } else {
                transaction.remove(fragmentStack.get(fragmentStack.size() - 1));
                fragmentStack.remove(fragmentStack.size() - 1);
            }
        }

        // A fragment that is already added is just shown again; otherwise it is added under its
        // class name as tag.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        }
        else {
            transaction.add(getContainerId(), fragment, fragment.getClass().getName());
        }

        transaction.commit();
    }


    public void openFragmentByName(String fragmentName) {
        if (fragmentName != null) {
            // The fragment is created by class name, with this activity's intent extras as its
            // arguments.
            addFragment(Fragment.instantiate(this, fragmentName, getIntent().getExtras()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建日志实例
        tag = getClass().getSimpleName();
        // The logger is created first because every later lifecycle method logs through it.
        logger = new Logger(tag, 2);

        logger.info("onCreate");


        // 设置当前布局
        setContentView(getLayoutId());

        //仅对BaseActivity本身设置状态栏样式
        if (getClass().getSimpleName().equals("BaseActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only when the runtime class is BaseActivity itself and the API level is at
            // least 23, where light status bar text exists; subclasses keep their own styling.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置背景颜色
            window .setStatusBarColor(getColor(R.color.bg_status_bar));
            //使状态栏文本为深色
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }

        if (fragmentStack==null){
            fragmentStack=new ArrayList<>();
        }

        // Hide the initial title of toolbar
        ActionBar actionBar = getSupportActionBar();

        // The toolbar's content insets are zeroed so the custom view spans the whole bar; this
        // expects the custom view's parent to be a Toolbar.
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_custom_view);
            actionBar.setElevation(0); //banish the shadow below the toolbar.
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }

        contentContainer = findViewById(R.id.container);

        // Binding gives access to the binder, while startService keeps AppService running apart
        // from this binding.
        bindAppService();
        startService(new Intent(this, AppService.class));

        // 清空返回栈
        if (savedInstanceState != null) {
            // On recreation the back stack is cleared and no fragment is opened from the intent,
            // because the fragment manager restores the fragments that were added before.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        String fragmentName = getIntent().getStringExtra("fragment_name");
        if (savedInstanceState == null) {
            openFragmentByName(fragmentName);
        }
        //注册广播来表示程序退to后台(关闭Activity页面)
        registerScreenReceiver();
        //注册广播监听报警
        registerDetectorReceiver();
        // The wake lock is taken after the receivers are registered, and onDestroy releases it.
        acquireWakeLock();
        //启动监听报警的service
        startService(new Intent(this, DetectorWindowService.class));
    }
    //注册广播监听类接到的消息，专门报警
    protected void registerDetectorReceiver() {
        // Registered in onCreate and unregistered in onDestroy through this field.
        detectorReceiver = new DetectorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("DETECTOR_ACTION");
        registerReceiver(detectorReceiver, filter);
    }

    //注册广播来表示程序退to后台(关闭Activity页面)
    protected void registerScreenReceiver() {
        // Registered in onCreate and unregistered in onDestroy through this field.
        screenReceiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        //开屏
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("onSaveInstanceState()");
        stackTrimPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.info("onResume()");
        if (stackTrimPending) {
            stackTrimPending = false;
            if (fragmentStack != null) {
                int totalFrags = fragmentStack.size();
                // Example: 5 stacked fragments keep the first 5 / 2 = 2; a single fragment is left
                // alone.
                if (totalFrags > 1) {
                    // Conservatively trim the number of fragments on the retrieval stack
                    fragmentStack = fragmentStack.subList(0, totalFrags / 2);
                }
            }
        }

        // Results stored by onActivityResult or setActivityResult are delivered here, and the
        // fields are then reset to 0 and null.
        if (requestCode != 0) {
            currentFragment.handleActivityResult(requestCode, resultCode, resultData);
            requestCode = 0;
            resultData = null;
            resultCode = 0;
        }

    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
            if(powerManager!=null) {
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the tag
                // is the runtime class's canonical name.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        getClass().getCanonicalName());
                if (null != wakeLock) {
                    logger.warn("acquireWakeLock");
                    // The timeout is 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int; once
                    // it passes, the system releases the lock.
                    wakeLock.acquire(24*3600*1000); //24h
                }
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        App.onActivityStart();
        logger.info("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // App is notified before isForeground is read, so the flag reflects this activity's stop.
        App.onActivityPause();
        inBackground = !App.isForeground();
        logger.info("onStop()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logger.info("onRestart()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.info("onPause()");
        inBackground = !App.isForeground();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.info("onRestoreInstanceState()");
    }

    private FrameLayout contentContainer;

    private void releaseWakeLock() {
        // Releases only if the lock is still held, since the timed acquire may have run out;
        // clearing the field lets acquireWakeLock create a new one.
        if (null != wakeLock && wakeLock.isHeld()) {
            logger.warn("releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy()");

        inBackground = !App.isForeground();

        // Clearing the binder makes getAppService return null. The binding, both receivers and the
        // wake lock from onCreate are all released below.
        if (serviceBinder != null) {
            serviceBinder = null;
        }
        unbindService(serviceConnection); //退出时解绑定。
        unregisterReceiver(screenReceiver);
        unregisterReceiver(detectorReceiver);//反注册检测器报警的广播
        releaseWakeLock();
    }
    protected AppService.LocalBinder serviceBinder;
    protected boolean serviceBound;
}
