/*
 * Shows the accounts saved in the local FinalDb table on a login screen and lets the user log in,
 * add, edit, delete, back up and restore them, or open the LAN and device-configuration pages.
 * onCreate builds the views and adapters, onStart reloads the accounts and goes straight to
 * MainActivity when the session already has a user, and onResume clears the cache in the
 * background and may start an automatic login. One accounts list is shared by the pager and the
 * list adapter and is refilled in place. A login hands the account to LoginDialog under a
 * 20-second ProgressTimer, whose result callbacks cancel the timer and record or reset the
 * "auto_login_user_id" setting.
 */
package com.welnonor.smartalarm;

import lib.base.core.cache.CacheHelper;
import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnonor.smartalarm.entity.UserInfo;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.widget.AccountPopupWindow;
import com.welnonor.smartalarm.frame.widget.AgreementDialog;
import com.welnonor.smartalarm.frame.widget.LoginDialog;
import com.welnonor.smartalarm.frame.widget.MoreMenuDialog;
import com.welnonor.smartalarm.frame.widget.OptionListDialog;
import com.welnonor.smartalarm.lan.ConfigDeviceFragment;
import com.welnonor.smartalarm.lan.LANFragment;
import com.welnonor.smartalarm.util.BackupCipher;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.SettingsStore;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

/** 登录页 */
public class LoginActivity extends AppCompatActivity
		implements LoginDialog.LoginListener, AccountPopupWindow.AccountPanelListener {

	/**
	 * ButterKnife fills these views in onCreate, so they are null before ButterKnife.bind runs.
	 */
	@BindView(R.id.iv_login_more)
	ImageView mMoreIV;
	@BindView(R.id.vp_login)
	ViewPager mViewPager;
	@BindView(R.id.lv_login_list)
	ListView mListView;
	@BindView(R.id.tv_login_add_account_tip)
	TextView addAccountTV;
	@BindView(R.id.login_root)
	ConstraintLayout rootView;

	/**
	 * Its page count reads the shared accounts list, so every change to that list must be followed
	 * by notifyDataSetChanged on this adapter.
	 */
	private AccountPagerAdapter pagerAdapter;

	/**
	 * Labels for the per-account menu; index 0 opens the edit panel and index 1 asks to delete,
	 * matching the checks in AccountMoreClickListener.
	 */
	private List<String> moreItems;
	// 手机里存储的账号
	private List<UserInfo> accounts;
	/**
	 * Wraps the same accounts instance as the pager, which is why refreshAccountList refills that
	 * list with clear and addAll instead of replacing it.
	 */
	private BaseListAdapter<UserInfo> accountAdapter;

	/**
	 * Built lazily on the first account-menu click and set back to null after each item pick, so
	 * the next click builds a fresh menu.
	 */
	private MoreMenuDialog<String> moreMenu;
	/**
	 * Index of the account whose menu is open; it is set on every click because the menu's item
	 * listener is created only once and reads this field, not a captured position.
	 */
	private int moreMenuPosition;
	/**
	 * Set to null in onPause, so loginAccount creates a new dialog on the next login and the
	 * timeout callback checks for null before dismissing it.
	 */
	private LoginDialog loginDialog;
	private OptionListDialog moreDialog;
	/**
	 * Created once and reused; a null account passed to showAccountPanel is the add-account case.
	 */
	private AccountPopupWindow accountPanel;

	/**
	 * Created on the first restore request and released in onDestroy; onRequestPermissionsResult
	 * forwards system results to it.
	 */
	private PermissionHelper permissionHelper;

	/** 更多菜单中选择列表项 */
	private void onMoreItemSelected(OptionListDialog dialog, int position) {
		// The indexes follow the order in which moreClick adds its items: 0 LAN, 1 configure
		// device, 2 backup, 3 restore.
		dialog.dismiss();
		if (position == 0) {
			// 打开局域网页
			openLanFragment();
		} else if (position == 1) {
			// 配置设备页
			openConfigDevice();
		} else if (position == 2) {
			// 备份
			startBackup();
		} else if (position == 3) {
			// 恢复
			requestRecoverPermission();
		}
	}

	/**
	 * 弹出更多功能菜单窗口
	 */
	@OnClick(R.id.iv_login_more)
	void moreClick() {
		// The list is rebuilt on every click, but only the first click passes it to the dialog,
		// because the dialog is created once and then reused.
		List<OptionListDialog.OptionItem> dataList = new ArrayList<>();
		dataList.add(new OptionListDialog.OptionItem(R.drawable.ic_login_more_lan, getString(R.string.login_lan)));
		dataList.add(new OptionListDialog.OptionItem(R.drawable.ic_login_more_config,
				getString(R.string.login_config_device)));
		dataList.add(new OptionListDialog.OptionItem(
				R.drawable.ic_login_more_backup, getString(R.string.login_auto_backup_user_info)));
		dataList.add(new OptionListDialog.OptionItem(
				R.drawable.ic_login_more_recover, getString(R.string.login_recover_user_info)));

		if (moreDialog == null) {
			moreDialog = new OptionListDialog(this, dataList);
			moreDialog.setOnItemSelected((dialog, position) -> onMoreItemSelected(dialog, position));
		}

		Window window = moreDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 状态栏高度
		int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		// Subtracted below because the screen position includes the status bar while the dialog's
		// y offset is measured under it.
		int statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
		int location[] = new int[2];
		mMoreIV.getLocationInWindow(location);
		mMoreIV.getLocationOnScreen(location);
		// Shifts the dialog left of the icon by two thirds of its width; for an icon at x = 900
		// that is 60 px wide, lp.x = 900 - 40 = 860.
		lp.x = (int) (location[0] - mMoreIV.getWidth() / 1.5);
		// Puts the dialog just under the icon; with the icon top at 100, a height of 60 and a 72
		// px status bar, lp.y = 100 + 60 - 72 = 88.
		lp.y = location[1] + mMoreIV.getHeight() - statusBarHeight;
		lp.gravity = Gravity.TOP;
		// The dialog is half the screen width, for example 540 px on a 1080 px wide display.
		lp.width = getResources().getDisplayMetrics().widthPixels / 2;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		moreDialog.show();
	}

	/**
	 * 移动一个账号至第一个位置
	 *
	 * @param location 要移动的账号的位置
	 */
	private void moveAccountToFront(int location) {
		// The account is read before the delete, because the re-save and the refresh below change
		// what each position holds.
		UserInfo account = accounts.get(location);
		FinalDb db = FinalDb.create(this);
		// The row is deleted and saved again so that it becomes the newest row; refreshAccountList
		// reverses the order FinalDb returns, and page 0 is expected to show it only if findAll
		// lists the newest row last.
		db.delete(account);
		db.saveBindId(account);
		refreshAccountList();
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 尝试自动登录上一次登录的账号
	 */
	private void tryAutoLogin() {
		// Runs only while the "auto_login" setting is false. The stored id is -1 after a cancelled
		// or failed login, so no account is logged in automatically after one.
		if (!SettingsStore.getBoolean("auto_login")) {
			UserInfo autoLoginAccount = null;
			int autoLoginUserId = SettingsStore.getInt("auto_login_user_id");
			if (autoLoginUserId != -1) {
				// Uses the accounts loaded by refreshAccountList in onStart, which runs before
				// onResume; an id that no longer matches any saved account does nothing.
				for (UserInfo account : accounts) {
					if (account != null && account.getId() == autoLoginUserId) {
						autoLoginAccount = account;
						break;
					}
				}
			}

			if (autoLoginAccount != null) {
				loginAccount(autoLoginAccount);
			}
		}
	}

	/**
	 * 已经是登录状态：去主页
	 */
	private void openMainIfLoggedIn() {
		// Called from onStart after the refresh, so a user who already has a session skips this
		// screen; finish keeps this screen off the back stack.
		if (ThingsManager.getInstance().getSession().getUser() != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/** 退出应用程序 */
	private void exitApp() {
		finish();
	}

	/** 打开用户协议界面 */
	private void openUserAgreement() {
		Intent intent = new Intent(this, PrivacyActivity.class);
		intent.putExtra("title", getString(R.string.user_agreement));
		intent.putExtra("url", "http://pub.vendor.example/apple/eula.html");
		startActivity(intent);
	}

	/** 打开隐私协议界面 */
	private void openPrivacyPolicy() {
		Intent intent = new Intent(this, PrivacyActivity.class);
		intent.putExtra("url", "http://pub.vendor.example/apple/privacy.html");
		intent.putExtra("title", getString(R.string.privacy_policy));
		startActivity(intent);
	}

	/**
	 *  首次安装对话框
	 */
	private void showFirstInstallDialog() {
		// The flag becomes true only in onAgreeClick, so the dialog appears on every launch until
		// the user agrees; disagreeing closes this activity.
		if (!SettingsStore.getBoolean("key_first_install")) {
			new AgreementDialog(this).setListener(new AgreementDialog.AgreementListener() {
				@Override
				public void onUserAgreementClick(AgreementDialog dialog) {
					openUserAgreement();
				}

				@Override
				public void onPrivacyPolicyClick(AgreementDialog dialog) {
					openPrivacyPolicy();
				}

				@Override
				public void onDisagreeClick(AgreementDialog dialog) {
					exitApp();
				}

				@Override
				public void onAgreeClick(AgreementDialog dialog) {
					dialog.dismiss();
					SettingsStore.putBoolean("key_first_install", true);
				}
			}).show();
		}
	}

	/**
	 * 检测设备是否是Root
	 */
	public static boolean isDeviceRooted() {
		// Returns true at the first of these six directories that holds an executable "su"; an
		// error while checking counts as not rooted. onStart only logs the result.
		String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
		try {
			for(int i=0;i<paths.length;i++) {
				String path = paths[i] + "su";
				File suEx = new File(path);
				if (suEx.exists() && suEx.canExecute()) {
					return true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * 显示提示信息
	 */
	private void showBackupFinished() {
		Toast.makeText(getApplication(), getApplication().getString(R.string.login_backup_finish), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 备份用户信息
	 */
	private void backupUserInfo() {
		// Runs on the thread started by startBackup; when there are no saved accounts it returns
		// with no file written and no message.
		List<UserInfo> all = FinalDb.create(getApplicationContext()).findAll(UserInfo.class);
		if(all == null || all.size() == 0) {
			return;
		}
		String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getPackageName() + "/backup/";
		File dir = new File(backupDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The old backup is deleted first, so each backup replaces the last one at the same path
		// that restoreUserInfo reads.
		File userInfoFile = new File(backupDir + "userInfo.cw");
		if(userInfoFile.exists()){
			userInfoFile.delete();
		}
		try {
			String jsonString = new Gson().toJson(all);
			// The JSON array of every UserInfo row is passed through BackupCipher.encode before it
			// is written; restoreUserInfo reverses this with decode and Gson.
			String encodedInfo = BackupCipher.encode(jsonString);
			try (FileOutputStream fileOutputStream = new FileOutputStream(userInfoFile)) {
				fileOutputStream.write(encodedInfo.getBytes());
			}
			// The toast is posted to the UI thread because this method runs on a worker thread.
			runOnUiThread(() -> showBackupFinished());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Called on a BackgroundTaskRunner thread each time the activity resumes; a missing cache
		// directory is skipped.
		String cachePath = CacheHelper.getCachePath(getApplicationContext());
		File dir = new File(cachePath);
		if(!dir.exists()){
			return;
		}
		deleteDirectory(dir);
	}

	/**
	 * 删除文件夹
	 */
	private void deleteDirectory(File file){
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion. The contents are removed but the directory passed in from clearCache is kept.
		File[] files = file.listFiles();
		if(files == null){
			return;
		}
		for(File tempFile : files){
			if(tempFile.isDirectory()) {
				deleteDirectory(tempFile);
				try {
					tempFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				if(tempFile.exists()){
					deleteDirectory(tempFile);
					try {
						tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 选择了备份 */
	private void startBackup() {
		// Without write permission the backup is skipped with no message; with it, the file work
		// runs on a new thread so the UI thread is not blocked.
		if (PermissionHelper.hasPermission(
				getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			new Thread(() -> backupUserInfo()).start();
		}
	}

	/**
	 * 打开局域网设备页
	 */
	private void openLanFragment() {
		// BaseActivity receives the fragment's class name in the "fragment_name" extra and shows
		// that fragment.
		Intent intent = new Intent(this, BaseActivity.class);
		intent.putExtra("fragment_name", LANFragment.class.getName());
		startActivity(intent);
	}

	/** 打开配置设备页 */
	private void openConfigDevice() {
		Intent intent = new Intent(this, BaseActivity.class);
		intent.putExtra("fragment_name", ConfigDeviceFragment.class.getName());
		startActivity(intent);
	}

	private void restoreUserInfo() {
		// Uses the same directory and file name that backupUserInfo writes to.
		String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getPackageName() + "/backup/";
		String backFilePath = backupDir + "userInfo.cw";

		File userInfoFile = new File(backFilePath);
		if(!userInfoFile.exists()){
			return;
		}
		try (FileInputStream inputStream = new FileInputStream(userInfoFile)) {
			int length = (int) userInfoFile.length();
			if(length == 0){
				return;
			}

			Log.i("LoginActivity", "=====开始恢复账号=====");
			// The buffer has ten spare bytes, which stay zero; trim removes those NUL characters
			// along with whitespace. A 100-byte file gives a 110-byte buffer whose last 10
			// characters are trimmed away.
			byte[] buffer = new byte[length + 10];
			inputStream.read(buffer);
			String encodedContent = new String(buffer).trim();
			Log.i("LoginActivity", encodedContent);
			if(TextUtils.isEmpty(encodedContent)) {
				return;
			}
			String backupContent = BackupCipher.decode(encodedContent);

			Gson gson = new Gson();
			// A backup that parses to a null or empty list leaves the database unchanged.
			List<UserInfo> userInfoArray = gson.fromJson(backupContent, new TypeToken<List<UserInfo>>(){}.getType());
			if(userInfoArray != null && userInfoArray.size() > 0){
				FinalDb db = FinalDb.create(getApplicationContext());
				List<UserInfo> allUserInfo = db.findAll(UserInfo.class);
				if(allUserInfo != null){
					// Every stored account is deleted before the backup's accounts are saved, so a
					// restore replaces the table and does not merge with it.
					for(UserInfo info : allUserInfo){
						db.delete(info);
					}
				}

				for(UserInfo info : userInfoArray){
					db.save(info);
				}
			}

			Log.i("LoginActivity", "=====账号恢复完毕=====");

			// Reached whenever decoding and parsing do not throw, so the success toast also shows
			// when the backup held no accounts; a parse or decode error lands in the
			// RuntimeException catch.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshAccountList();
					Toast.makeText(getApplicationContext(), getString(R.string.login_recover_succeed), Toast.LENGTH_SHORT).show();
				}
			});

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始恢复账号流程
	 */
	private void startRecover() {
		Toast.makeText(this, getString(R.string.login_recovering), Toast.LENGTH_SHORT).show();
		// The file and database work runs off the UI thread, and restoreUserInfo posts its refresh
		// back to the UI thread.
		new Thread(() -> restoreUserInfo()).start();
	}

	private void onRestorePermissionConfirmed(DialogInterface dialogInterface, int i) {
		requestReadPermission();
	}

	/**
	 * 请求恢复账号时的权限
	 */
	private void requestRecoverPermission() {
		// With read permission already granted, the flow goes straight to the helper, which shows
		// the confirm Snackbar; without it, an explanation dialog comes first and its confirm
		// button continues the same way.
		if (PermissionHelper.hasPermission(
				this, Manifest.permission.READ_EXTERNAL_STORAGE)){
			requestReadPermission();
		}else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.login_request_permission_dialog_title))
					.setMessage(getString(R.string.login_request_permission_dialog_message))
					.setPositiveButton(getString(R.string.login_request_permission_dialog_confirm), (dialogInterface, i) -> onRestorePermissionConfirmed(dialogInterface, i))
					.show();
		}
	}

	/**
	 * 请求读取Sd卡中文件的权限
	 */
	private void requestReadPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
		}
		// The callback is replaced on every request, so a result always reaches the latest one.
		// The restore starts only after the user taps the Snackbar action, not as soon as
		// permission is granted.
		permissionHelper.setCallback(new PermissionCallback() {
			@Override
			public String getPermission() {
				return Manifest.permission.READ_EXTERNAL_STORAGE;
			}

			@Override
			public void onResult(boolean isGranted) {
				if (isGranted) {
					// 已获得权限，提示确认恢复
					Snackbar.make(rootView, getString(R.string.login_recover_tip), Snackbar.LENGTH_LONG)
						.setAction(getString(R.string.login_recover_confirm_tip), new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								startRecover();
							}
						})
						.show();
				} else {
					// 权限无法通过
					Toast.makeText(LoginActivity.this, getString(R.string.login_recover_no_permission_tip), Toast.LENGTH_SHORT).show();
				}
			}
		}).request(this);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		Log.d("LoginActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);

		accounts = new ArrayList<UserInfo>();
		moreItems = new ArrayList<String>();
		moreItems.add(getString(R.string.login_item_more_edit));
		moreItems.add(getString(R.string.login_item_more_delete));

		ImageView top = (ImageView)findViewById(R.id.iv_login_top);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Keeps the header image at a 1080:1102 width-to-height ratio; a 720 px wide screen gives
		// 720 * 1102 / 1080 = 734 px after integer division.
		int height = dm.widthPixels * 1102 / 1080;
		// The -1 width is MATCH_PARENT; the ConstraintSet below applies the same height as a
		// constraint so the layout uses it.
		top.setLayoutParams(new ConstraintLayout.LayoutParams(-1, height));

		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(rootView);
		constraintSet.constrainHeight(R.id.iv_login_top, height);
		constraintSet.applyTo(rootView);

		// The adapters are created here, before onStart calls refreshAccountList, which notifies
		// them.
		pagerAdapter = new AccountPagerAdapter();
		// Keeps up to three pages on each side of the current page built.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPageMargin(80);
		mViewPager.setAdapter(pagerAdapter);

		setupAccountAdapter();
		startService(new Intent(this, AppService.class));

		showFirstInstallDialog();
	}

	@Override
	protected void onResume() {
		Log.d("LoginActivity", "onResume()");
		super.onResume();
		scheduleCacheClear();
		tryAutoLogin();
	}

	@Override
	protected void onStart() {
		Log.d("LoginActivity", "onStart()");
		super.onStart();
		refreshAccountList();
		openMainIfLoggedIn();

		Log.w("LoginActivity", "检测系统是否root:" + isDeviceRooted());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("LoginActivity", "onStop()");
	}

	private void setupAccountAdapter() {
		// Each row shows the account's name, a server line and checkboxes that appear only for
		// domain login or SIM binding.
		accountAdapter = new BaseListAdapter<UserInfo>(this, accounts, R.layout.item_login_account) {
			@Override
			public void convert(ViewHolder2 holder, UserInfo account, int position) {
				holder.setText(R.id.tv_item_login_user_name, account.getUserName());
				TextView contentTV = (TextView) holder.getView(R.id.tv_item_login_user_content);
				CheckBox domainCB = (CheckBox) holder.getView(R.id.cb_item_login_domain);
				CheckBox simCB = (CheckBox) holder.getView(R.id.cb_item_login_sim);
				TextView loginTV = (TextView) holder.getView(R.id.tv_item_login_login);
				TextView editTV = (TextView) holder.getView(R.id.tv_item_login_edit);
				ImageView deleteIV = (ImageView) holder.getView(R.id.iv_item_login_delete);

				if (account.isDomainLogin()) {
					domainCB.setVisibility(View.VISIBLE);
					domainCB.setChecked(true);
					// The server-name line is left out when the name is empty; domain accounts
					// show an address only, and the others also show the port.
					contentTV.setText(((TextUtils.isEmpty(account.getServerName())) ? ""
							: getString(R.string.login_server_name) + account.getServerName() + "\n")
							+ getString(R.string.login_domain_address) + account.getServerAddress());
				} else {
					domainCB.setVisibility(View.GONE);

					contentTV
							.setText(((TextUtils.isEmpty(account.getServerName())) ? ""
									: getString(R.string.login_server_name) + account.getServerName()
											+ "\n")
							+ getString(R.string.login_server_address)
							+ account.getServerAddress() + "  "
							+ getString(R.string.login_server_port)
							+ account.getPort());
				}

				if (account.isBindSIM()) {
					simCB.setVisibility(View.VISIBLE);
					simCB.setChecked(true);
				} else {
					simCB.setVisibility(View.GONE);
				}

				// Each listener keeps the position from bind time, which stays correct only until
				// the list changes and the adapter is refreshed.
				loginTV.setOnClickListener(new AccountLoginClickListener(position));
				editTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showAccountPanel(account);
					}
				});
				deleteIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes the account from the database and from the shared list, then
						// updates both adapters and switches between the list and the pager by the
						// same 1000-account rule as refreshAccountList.
						FinalDb db = FinalDb.create(LoginActivity.this);
						db.delete(account);
						accounts.remove(account);

						pagerAdapter.notifyDataSetChanged();
						accountAdapter.notifyDataSetChanged();
						if (accounts.size() > 1000) {
							mViewPager.setVisibility(View.INVISIBLE);
							mListView.setVisibility(View.VISIBLE);
						} else {
							mViewPager.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		};
		mListView.setAdapter(accountAdapter);
	}

	@Override
	protected void onDestroy() {
		Log.d("LoginActivity", "onDestroy()");
		super.onDestroy();
		// Releases the helper and clears it, so a restore request after this point builds a new
		// one.
		if (permissionHelper != null) {
			permissionHelper.release();
			permissionHelper = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("LoginActivity", "onPause()");
		// Dismisses the dialog and detaches this activity as its listener so no login callback
		// reaches a paused screen; loginAccount creates a new dialog later.
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog.setListener(null);
			loginDialog = null;
		}
	}

	private class AccountPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// Each page object is its inflated view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		@NonNull
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Each page shows "n/total", the first letter of the user name as the avatar, the
			// server name and a partly hidden address.
			View item = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_login, null);

			UserInfo account = accounts.get(position);

			TextView pageTV = (TextView) item.findViewById(R.id.tv_item_login_page);
			TextView avatarTV = (TextView) item.findViewById(R.id.tv_item_login_avatar);
			TextView nameTV = (TextView) item.findViewById(R.id.tv_item_login_name);
			TextView serverNameTV = (TextView) item.findViewById(R.id.tv_item_login_server_name);
			TextView serverAddressTV = (TextView) item.findViewById(R.id.tv_item_login_server_address);

			pageTV.setText((position + 1) + "/" + getCount());
			// This reads the first character of the user name and expects the name to be at least
			// one character long.
			avatarTV.setText(account.getUserName().substring(0, 1));
			nameTV.setText(account.getUserName());
			serverNameTV.setText(account.getServerName());
			String rawAddress = account.getServerAddress();
			// 地址只显示后两段
			String[] addressArray = rawAddress.split("\\.");
			String address = addressArray.length > 3 ? "***.***." + addressArray[2] + "." + addressArray[3]
					: rawAddress;
			serverAddressTV.setText(address);

			item.findViewById(R.id.tv_item_login_confirm).setOnClickListener(new AccountLoginClickListener(position));
			item.findViewById(R.id.iv_item_login_more).setOnClickListener(new AccountMoreClickListener(position));

			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so the pages
			// and their "n/total" labels match the list after it changes.
			return POSITION_NONE;
		}
	}

	/**
	 * 后台清理缓存
	 */
	private void scheduleCacheClear(){
		// Runs clearCache on BackgroundTaskRunner so deleting files does not block the UI thread
		// during onResume.
		BackgroundTaskRunner.getInstance().execute(() -> clearCache());
	}

	private void showAccountPanel(UserInfo account) {
		// The dismiss listener brings back the add-account tip that is hidden below while the
		// panel is open.
		if (accountPanel == null) {
			accountPanel = new AccountPopupWindow(this);
			accountPanel.setAnimationStyle(R.style.anim_account_panel);
			accountPanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					addAccountTV.setVisibility(View.VISIBLE);
				}
			});
			accountPanel.setListener(this);
		}
		accountPanel.setClippingEnabled(false);
		// Gravity.FILL with clipping turned off lets the panel cover the whole decor view.
		accountPanel.showAtLocation(getWindow().getDecorView(), Gravity.FILL, 0, 0);
		accountPanel.setAccount(account);
		addAccountTV.setVisibility(View.INVISIBLE);
	}

	/** 添加新账号 */
	@OnClick(R.id.iv_login_add)
	void addAccount() {
		showAccountPanel(null);
	}

	/** 刷新账号列表 */
	@Override
	public void onAccountSaved() {
		refreshAccountList();
	}

	/** 停止登录超时计时 */
	@Override
	public void onCancel() {
		ProgressTimer.cancel();
	}

	/** 登录被取消 */
	@Override
	public void onLoginCanceled(LoginDialog dialog) {
		// Also resets the stored auto-login id, so tryAutoLogin will not log this account in
		// again.
		ProgressTimer.cancel();
		dialog.dismiss();
		SettingsStore.putInt("auto_login_user_id", -1);
	}

	/**
	 * 登录失败了
	 * 
	 * @param type 2~服务器连接错误，3~服务器返回信息错误
	 */
	@Override
	public void onLoginFailed(LoginDialog dialog, int type) {
		// The timer is cancelled first so its timeout cannot also fire and show a second error
		// after this one.
		ProgressTimer.cancel();
		dialog.dismiss();
		SettingsStore.putInt("auto_login_user_id", -1);
		// Types 2 and 3 show their own messages; any other type closes the dialog with no message.
		switch (type) {
			case 2:
				Toast.makeText(LoginActivity.this, getString(R.string.service_login_connect_failed), Toast.LENGTH_LONG)
						.show();
			break;
			case 3:
				Toast.makeText(LoginActivity.this, getString(R.string.service_login_info_error), Toast.LENGTH_LONG)
						.show();
			break;
			default:
			break;
		}
	}

	/** 登录成功了 */
	@Override
	public void onLoginSucceed(LoginDialog dialog) {
		// The timer is cancelled before the screen changes, so the timeout cannot dismiss the
		// dialog or disconnect after a successful login.
		ProgressTimer.cancel();
		Toast.makeText(App.getInstance(), getString(R.string.login_dialog_login_succeed), Toast.LENGTH_SHORT)
				.show();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

	private class AccountMoreClickListener implements View.OnClickListener {
		private int position;

		public AccountMoreClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (moreMenu == null) {
				moreMenu = new MoreMenuDialog<String>(LoginActivity.this);
				moreMenu.setItems(moreItems);
				moreMenu.setListener(new MoreMenuDialog.ItemListener<String>() {
					@Override
					public String getText(String item) {
						return item;
					}

					@Override
					public void onItemClick(String item, int position) {
						// In this method position is the menu item's index, not the account's; the
						// account comes from moreMenuPosition.
						UserInfo account = accounts.get(moreMenuPosition);
						if (position == 0) {
							showAccountPanel(account);
						} else if (position == 1) {
							confirmDeleteAccount(account);
						}
						moreMenu.dismiss();
						moreMenu = null;
					}

				});
			}

			// Stored before showing the menu so the menu's item listener, created once, acts on
			// the account that was clicked.
			moreMenuPosition = position;
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			moreMenu.showAt(v, location[0], location[1], v.getWidth(), v.getHeight());
		}
	}

	/** 确认删除账号 */
	private void confirmDeleteAccount(UserInfo account) {
		Snackbar.make(rootView, getString(R.string.login_delete_account_tip), Snackbar.LENGTH_LONG)
				.setAction(getString(R.string.login_confirm), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only the database and the pager are updated here; the deletion happens
						// only if the Snackbar action is tapped.
						FinalDb.create(LoginActivity.this).delete(account);
						accounts.remove(account);
						pagerAdapter.notifyDataSetChanged();
					}
				}).show();
	}

	private class AccountLoginClickListener implements View.OnClickListener {
		private int position;

		public AccountLoginClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The account is read before moveAccountToFront re-orders the list, so the account
			// that was tapped is the one that logs in.
			UserInfo account = accounts.get(position);
			moveAccountToFront(position);
			loginAccount(account);
		}
	}

	/**
	 * 登录一个账号
	 * @param account UserInfo
	 */
	private void loginAccount(UserInfo account) {
		// Reuses the dialog until onPause clears it; this activity receives its login results.
		if (loginDialog == null) {
			loginDialog = new LoginDialog(LoginActivity.this);
			loginDialog.setListener(LoginActivity.this);
		}
		// Stored before the login starts so tryAutoLogin can pick this account later; a cancel or
		// failure sets it back to -1.
		SettingsStore.putInt("auto_login_user_id", account.getId());

		loginDialog.setUser(account);

		// Gives the login 20 * 1000 = 20000 ms. On timeout the dialog is closed, the ThingsManager
		// connection is dropped and the connect-failed toast is shown.
		ProgressTimer.start(20 * 1000, new ProgressTimer.TimerListener() {
			@Override
			public void onTimeout(long ms) {
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				ThingsManager.getInstance().disconnect();
				Toast.makeText(LoginActivity.this, getString(R.string.service_login_connect_failed),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 刷新存储的账号列表 */
	private void refreshAccountList() {
		// The FinalDb order is reversed before display, and the same list instance is refilled so
		// both adapters keep pointing at current data.
		List<UserInfo> tempList = FinalDb.create(this).findAll(UserInfo.class);
		Collections.reverse(tempList);
		accounts.clear();
		accounts.addAll(tempList);
		pagerAdapter.notifyDataSetChanged();

		// The list view is shown only above 1000 accounts and its adapter is notified only in that
		// case; otherwise the pager is shown.
		if (accounts.size() > 1000) {
			accountAdapter.notifyDataSetChanged();
			mViewPager.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mViewPager.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result so the callback set in requestReadPermission receives it.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
