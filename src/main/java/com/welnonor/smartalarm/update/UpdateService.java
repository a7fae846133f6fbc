/*
 * Downloads an APK update in a started service, shows its progress in a custom notification and
 * opens the system installer when the file is complete. onStartCommand reads the URL and version
 * extras, builds apkPath, deletes any leftover file, posts the progress notification and starts
 * the download only when external write permission is held. FileDownloader callbacks mutate the
 * shared notificationView and re-post notification under notificationId, so
 * showProgressNotification must run before startDownload. On success message 88 goes through
 * handler to handleInstallMessage, which cancels the progress notification, launches the installer
 * and, on API 26+, posts a full-screen install notification and stops the service.
 */
package com.welnonor.smartalarm.update;

import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.net.FileDownloader;

import java.io.File;

/**
 * apk更新下载服务
 */
public class UpdateService extends Service {
  //通知实体
  private Notification notification;
  //通知管理器
  private NotificationManager notificationManager;
  //通知视图，也就是通知上显示的实际内容
  private RemoteViews notificationView;
  //当前服务的通知id
  private int notificationId = 600;
  //当前服务跟通知关联的频道id
  private String updateChannelId = "updateChannelId";
  private String updateChannelName = "updateChannelName";
  private String installChannelId = "installChannelId";
  private String installChannelName = "installChannelName";

  /**
   * Static so other classes can read it; onStart sets it and success or failure clears it, while
   * onDestroy's cancel leaves it as it is.
   */
  public static boolean isDownloading = false;
  //主活动类的意图
  private Intent mainIntent;
  //资源文件下载工具
  private FileDownloader downloader;
  //用于识别安装包的文件类型
  private String apkMimeType = "application/vnd.android.package-archive";

  //子线程和主线程的通信机制
  private final Handler handler = new Handler(message -> handleInstallMessage(message));

  /**
   * Returning null makes the service start-only; clients cannot bind to it.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  //启动安装页面弹出
  private Intent createInstallIntent(){
    // Relies on apkPath already set by onStartCommand; the same intent is used for the direct
    // launch and for the install notification.
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    //以新任务启动安装页面，且不出现在最近任务列表中
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    //用于存放当前安装包的uri
    Uri uri;
    if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
      //Android7.0 之后使用 FileProvider 实现跨应用程序访问文件 , 需要 authorities
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      uri = FileProvider.getUriForFile(getApplicationContext(), "com.welnonor.smartalarm.FileProvider", new File(apkPath));
    }else{
      uri = Uri.parse(apkPath);
    }
    intent.setDataAndType(uri, apkMimeType);
    return intent;
  }

  //执行安装app的逻辑
  private void startInstall(){
    Intent intent = createInstallIntent();
    startActivity(intent);
  }

  //安装包文件的全路径
  private String apkPath;
  private String versionName;

  private boolean handleInstallMessage(Message message) {
    // Only 88, sent by onSuccess, is handled; returning false lets Handler fall through to its own
    // handleMessage.
    switch (message.what){
      case 88:
        //数据下载完毕的通知
        notificationManager.cancel(notificationId);
        Log.i("UpdateService", "==跳转安装==");
        startInstall();
        // Only on API 26+ does this path end in stopSelf; below that the service stays running
        // after launching the installer.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
          showInstallNotification();
        }
        break;
    }
    return false;
  }

  //启动下载服务时的下载路径
  private String downloadUrl;

  public void showProgressNotification(){
    Notification.Builder builder = null;
    // Stored in the field because the download callbacks and showInstallNotification reuse it;
    // every later use checks it for null.
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
      /*
      创建了一个管理 升级包下载的通知频道
       */
      NotificationChannel updateChannel = new NotificationChannel(updateChannelId, updateChannelName, NotificationManager.IMPORTANCE_DEFAULT);
      // Importance is raised before createNotificationChannel because a registered channel keeps
      // the importance it was created with.
      updateChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
      if(notificationManager!=null){
        //创建并激活 该频道
        notificationManager.createNotificationChannel(updateChannel);
      }
      //控制下载的通知跟该频道关联
      builder = new Notification.Builder(this, updateChannelId);
    }
    // Below API 26 no channel builder was made, so the channel-less constructor is used.
    if(builder==null){
      builder = new Notification.Builder(this);
    }
    //设置自定义的View视图
    notificationView = new RemoteViews(getPackageName(), R.layout.item_update_layout);
    //设置通知标题
    notificationView.setTextViewText(R.id.notification_title, getString(R.string.app_name) + "v" + versionName+"  "+getString(R.string.update_loading));
    notificationView.setTextViewText(R.id.notification_percent, "0%");
    //设置进度条
    notificationView.setProgressBar(R.id.notification_progress, 100, 0, false);
    mainIntent = new Intent(this, MainActivity.class);
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    builder.setContent(notificationView);
    //设置小图标
    builder.setSmallIcon(R.mipmap.logo);
    // notification stays null when the manager is null; the callbacks guard on the same check, so
    // they never notify with it.
    if(notificationManager!=null){
      notification = builder.build();
      notificationManager.notify(notificationId, notification);
    }
  }

  public void startDownload(){
    // Only one download runs at a time; a second start cancels the earlier one before replacing
    // it.
    if(downloader!=null){
      //如果存在未完成的下载任务则先取消下载任务
      downloader.cancel();
    }
    // Each progress tick edits the same RemoteViews and re-notifies the same id, which refreshes
    // the existing notification instead of adding one.
    downloader = new FileDownloader(apkPath, downloadUrl, new FileDownloader.DownloadListener() {
      @Override
      public void onProgress(int progress) {
        Log.i("UpdateService", "下载中:"+progress+"%");
        notificationView.setTextViewText(R.id.notification_percent, progress +"%");
        notificationView.setProgressBar(R.id.notification_progress, 100, progress, false);
        if(notificationManager!=null){
          notificationManager.notify(notificationId, notification);
        }
      }

      @Override
      public void onSuccess(String result) {
        Log.w("UpdateService", "下载成功:"+result);
        isDownloading = false;
        // Installing is routed through handler so it runs on the thread that created it, the
        // service's main thread, not the downloader's callback thread.
        handler.sendEmptyMessage(88);
      }

      @Override
      public void onFailure(String error) {
        Log.e("UpdateService", "下载失败 "+error);
        isDownloading = false;
        // On failure the loading suffix is dropped from the title, the percent text turns red and
        // shows the failure text, and the notification is left visible.
        notificationView.setTextViewText(R.id.notification_title, getString(R.string.app_name) + "v" + versionName);
        notificationView.setTextColor(R.id.notification_percent, getResources().getColor(R.color.sample_red));
        notificationView.setTextViewText(R.id.notification_percent, getString(R.string.update_load_failed));
        if(notificationManager!=null){
          notificationManager.notify(notificationId, notification);
        }
      }

      @Override
      public void onStart() {
        Log.i("UpdateService", "开始下载");
        isDownloading = true;
      }
    });
    // 开始下载
    downloader.start();
  }

  /**
   * android 8+ 的系统需要弹窗提示安装包中的文件
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  public void showInstallNotification(){
    if(null != notificationManager) {
      // A separate high-importance channel lets the full-screen install prompt pop up.
      NotificationChannel installChannel  = new NotificationChannel(installChannelId, installChannelName, NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(installChannel);
      Intent intent = createInstallIntent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("action", Intent.ACTION_VIEW);
      intent.putExtra("type", apkMimeType);
      // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
      // refresh its extras.
      PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification installNotification = new NotificationCompat.Builder(getApplication(), installChannelId)
              .setSmallIcon(R.mipmap.logo)
              .setContentTitle(getString(R.string.update_load_succeed))
              .setContentText(getString(R.string.update_install_tip))
              .setAutoCancel(true)
              .setDefaults(Notification.DEFAULT_ALL)
              .setPriority(NotificationCompat.PRIORITY_MAX)
              .setCategory(Notification.CATEGORY_CALL)
              .setFullScreenIntent(pendingIntent, true)
              .build();
      // Id 601 keeps it apart from the progress notification at 600, which was cancelled just
      // before.
      notificationManager.notify(notificationId + 1, installNotification);
    }
    // Runs even when the manager is null, so the service always stops here; onDestroy then cancels
    // the downloader.
    stopSelf();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops a download still running when the service is destroyed.
    if(downloader!=null){
      downloader.cancel();
    }

  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The intent is null when the system restarts the service, and then nothing is done.
    if(intent!=null){
      //本次启动服务的下载地址
      downloadUrl = intent.getStringExtra("downloadUrl");
      versionName = intent.getStringExtra("versionName");

      String updateAppDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getApplication().getPackageName() + "/app";
      // getName keeps only the last path segment, so versionName "2.1" gives
      // ".../<package>/app/2.1.apk" and "a/2.1" also gives "2.1.apk".
      apkPath = updateAppDirPath + "/" + new File(versionName + ".apk").getName();

      File updateAppDir = new File(updateAppDirPath);
      if(!updateAppDir.exists()) {
        updateAppDir.mkdirs();
      }
      //删掉遗留的旧的安装包
      File apkFile = new File(apkPath);
      // A leftover file from an earlier run is removed so the new download starts from an empty
      // file.
      if(apkFile.exists()) {
        apkFile.delete();
      }

      //显示任务进度并开始下载工作
      showProgressNotification();
      //检查权限
      if(PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
        // Runs after showProgressNotification, so notificationView exists for the callbacks.
        startDownload();
      }else{
        // Without the permission no download starts; the progress notification is reused to show
        // the permission tip followed by the failure text.
        notificationView.setTextViewText(R.id.notification_title, getString(R.string.app_name));
        notificationView.setTextColor(R.id.notification_percent, getResources().getColor(R.color.sample_red));
        String tip = getString(R.string.update_failed_no_permission_tip);
        tip+=getString(R.string.update_load_failed);
        notificationView.setTextViewText(R.id.notification_percent, tip);
        if(notificationManager!=null){
          notificationManager.notify(notificationId, notification);
        }
      }
    }
    // Returns Service's default start mode, under which a restarted service can receive the null
    // intent handled above.
    return super.onStartCommand(intent, flags, startId);
  }
}
