/*
 * Collects a feedback entry (a type picked from a grid, a title and a content) and posts it as
 * JSON together with app and device metadata. onActivityCreated sets up the toolbar, the type grid
 * and a GPS check, and onStart then refills the grid from SuggestProvider, so initTypeGrid must
 * have run first or typeAdapter is still null. selectedTypeIndex is shared by the grid's
 * rendering, its click handler and submitSuggest, which reads the type at that index. Both the
 * submit button and the toolbar's right text lead to the login screen when isLoggedIn is false,
 * and updateSubmitButton restyles the button on start and each time the fragment becomes visible.
 */
package com.welnonor.smartalarm.suggest;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.account.LoginJYFragment;
import com.welnonor.smartalarm.entity.suggest.Meta;
import com.welnonor.smartalarm.entity.suggest.SuggestProvider;
import com.welnonor.smartalarm.entity.suggest.SuggestType;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.GpsUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义 SuggestFragment 类
 *
 */
public class SuggestFragment extends BaseFragment {

    /* *
     * 定义变量
     *
     */
    @BindView(R.id.tb_suggest)
    BaseToolBar mToolBar;

    /**
     * These view fields are assigned by SuggestFragment_ViewBinding and set back to null by its
     * unbind, so they are only usable while the binding is live.
     */
    @BindView(R.id.gv_suggest)
    GridView mGridView;

    @BindView(R.id.et_suggest_title)
    EditText mTitleEt;

    @BindView(R.id.et_suggest_content)
    EditText mContentEt;

    @BindView(R.id.tv_suggest_submit)
    TextView mSubmitTV;

    /**
     * Created empty in initTypeGrid and filled in onStart from SuggestProvider.
     */
    private BaseListAdapter<SuggestType> typeAdapter;

    /**
     * Starts at 0, so the first type is highlighted until the user taps another; submitSuggest
     * reads the adapter item at this position.
     */
    private int selectedTypeIndex;

    /**
     * 构建 Meta 数据
     */
    private Meta buildMeta() {
        // Each part is filled only when it can be read, and anything that cannot be read is left
        // unset rather than failing the submission.
        Meta meta = new Meta();
        if (getAppConfig() != null) {
            // Name and host are set only when getAppConfig returns a config; the host is the
            // server host and port joined by a colon, so host h with port 8080 gives h:8080.
            meta.setName(getAppConfig().getUserName());
            // 中心站为 服务器域名:端口号的形式
            meta.setHost(getAppConfig().getServerHost() + ":"+ getAppConfig().getServerPort());
        }
        meta.setPackageX(getHostActivity().getPackageName());
        try {
            // The package info is looked up once per field; if the package is not found, both
            // version fields stay unset and the exception is only printed.
            String appVersionName = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionName;
            int appVersionCode = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0).versionCode;
            meta.setVerCode(appVersionCode + "");
            meta.setVerName(appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The phone identifier is read only with READ_PHONE_STATE granted; without it PhoneIMEI
        // stays unset.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) getHostActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // From API 26 getImei is used, and older versions fall back to getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    meta.setPhoneIMEI(tm.getImei());
                } else {
                    meta.setPhoneIMEI(tm.getDeviceId());
                }
            }
        }
        return meta;
    }

    /**
     * 初始化 TypeGrid
     */
    private void initTypeGrid() {
        // The adapter starts with an empty list, and onStart supplies the items.
        typeAdapter = new BaseListAdapter<SuggestType>(getHostActivity(), new ArrayList<>(), R.layout.item_suggest_type_list) {

            @Override
            protected void convert(ViewHolder2 holder, SuggestType item, int position) {
                TextView titleTV = (TextView) holder.getView(R.id.tv_item_suggest_type_title);
                titleTV.setText(item.getTitle());
                // Every cell is styled from selectedTypeIndex, so the checked style moves only
                // when the adapter is notified after the index changes.
                if (selectedTypeIndex == position) {
                    titleTV.setTextColor(getResources().getColor(R.color.white));
                    titleTV.setBackground(getResources().getDrawable(R.drawable.bg_suggest_type_checked));
                } else {
                    titleTV.setTextColor(getResources().getColor(R.color.gray_66));
                    titleTV.setBackground(getResources().getDrawable(R.drawable.bg_suggest_type_normal));
                }
            }
        };
        mGridView.setAdapter(typeAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position and then calling notifyDataSetChanged re-runs convert for
                // the visible cells, which leaves exactly one cell with the checked style.
                selectedTypeIndex = position;
                typeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 检查是否打开了 GPS
     */
    private void checkLocationEnabled() {
        // When GPS is already on, the tracker is told at once; otherwise a dialog offers the
        // location settings screen, and Cancel just closes it.
        if (GpsUtils.isGpsEnabled(getHostActivity())) {
            EventTracker.getInstance().onLocationEnabled();
        } else {
            new AlertDialog.Builder(getHostActivity())
                    .setIcon(R.mipmap.logo)
                    .setTitle(getString(R.string.suggest_gps_dialog_title))
                    .setMessage(getString(R.string.suggest_gps_dialog_message))
                    .setNegativeButton(getString(R.string.suggest_gps_dialog_cancel), null)
                    .setPositiveButton(getString(R.string.suggest_gps_dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 909 must match the check in onActivityResult, which
                            // tests GPS again once the settings screen returns.
                            startActivityForResult(i, 909);
                        }
                    }).show();
        }
    }

    /**
     * 提交数据
     */
    private void submitSuggest() {
        // The type is taken before validation, from the adapter item at selectedTypeIndex.
        String type = typeAdapter.getItem(selectedTypeIndex).getId();
        // Title and content are trimmed, so whitespace-only input counts as empty and is rejected
        // with a toast before any request is built.
        String title = mTitleEt.getText().toString().trim();
        String content = mContentEt.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
           showToast(getString(R.string.suggest_title_not_empty));
           return;
        }

        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.suggest_content_not_empty));
            return;
        }

        // The body is serialized with Gson, and the login token travels as a query parameter.
        String token = getToken();
        SuggestBody suggestBody = new SuggestBody();
        suggestBody.setTitle(title);
        suggestBody.setType(type);
        suggestBody.setMeta(buildMeta());
        suggestBody.setContent(content);
        String json = new Gson().toJson(suggestBody);
        logger.debug(json);

        // A loading indicator is shown on start and hidden in onFinish whatever the outcome; on
        // success both text fields are cleared, while the selected type stays as it was.
        new ApiRequest<Object>("https://suggest-server.example:8443/suggest/new?token=" + token, json) {

            @Override
            public void onFailure(int httpCode, String message) {
                super.onFailure(httpCode, message);
                showToast(getHostActivity().getString(R.string.suggest_submit_failed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading(getString(R.string.suggest_submitting));
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                showToast(getHostActivity().getString(R.string.suggest_submit_succeed));
                mTitleEt.setText("");
                mContentEt.setText("");
            }
        }.post();
    }

    /**
     * 更新提交按钮
     */
    private void updateSubmitButton() {
        // 处于登录状态
        if (isLoggedIn()) {
            mSubmitTV.setBackground(getResources().getDrawable(R.drawable.bg_suggest_submit));
            mSubmitTV.setText(getString(R.string.suggest_submit_tip));
        } else {
            // 未登录
            mSubmitTV.setBackground(getResources().getDrawable(R.drawable.bg_suggest_submit_login));
            mSubmitTV.setText(getString(R.string.suggest_not_login_tip));
        }


    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The submit button is restyled each time the fragment becomes visible, since the login
        // state may have changed on another screen.
        updateSubmitButton();
    }

    /**
     * 定义 onActivityCreated 方法
     *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar's right text opens the suggestion list when logged in, and the login screen
        // otherwise.
        setToolbarTitle(getString(R.string.suggest_title));
        setToolbarRightText(getString(R.string.suggest_list_title));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    // 处于登录状态, 跳转至建议列表页
                    getHostActivity().switchFragment(SuggestListFragment.newInstance(), true);
                } else {
                    // 跳转至登录界面
                    getHostActivity().switchFragment(LoginJYFragment.newInstance(), true);
                }
            }
        });
        // initTypeGrid must run here, before onStart fills typeAdapter.
        initTypeGrid();
        // Records tracker event 104, then checks GPS, which may show the settings dialog.
        EventTracker.getInstance().track(104);
        // 检查是否打开 GPS
        checkLocationEnabled();
    }


    /**
     * 定义 onClick 方法
     *
     */
    @OnClick(R.id.tv_suggest_submit)
    public void onClick(View view) {
        // Only the submit view is routed here; a logged-out user is sent to login instead of
        // submitting.
        switch (view.getId()) {
            case R.id.tv_suggest_submit:
                if (isLoggedIn()) {
                    // 处于登录状态, 提交数据
                    submitSuggest();
                } else {
                    // 未登录状态, 跳转至登录页
                    getHostActivity().switchFragment(LoginJYFragment.newInstance(), true);
                }
                break;
        }
    }

    /**
     * 定义 onCreateView 方法
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_suggest, container, false);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * 定义 onResume 方法
     *
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 定义 onStart 方法
     *
     */
    @Override
    public void onStart() {
        super.onStart();
        // On each start the button is refreshed and the type list is cleared before the types are
        // added, so the types are replaced rather than appended.
        updateSubmitButton();
        // 加载类型数据
        List<SuggestType> typeList = SuggestProvider.getSuggestTypeList(getHostActivity());
        typeAdapter.clear();
        typeAdapter.addAll(typeList);
    }


    /**
     * 定义 onActivityResult
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the GPS settings request is handled; the tracker is told only if GPS is on after
        // returning, and nothing happens if the user left it off.
        if (requestCode == 909) {
            if (GpsUtils.isGpsEnabled(getHostActivity())) {
                // 检查定位服务是否开启
                EventTracker.getInstance().onLocationEnabled();
            }

        }
    }

    @OnTouch(R.id.tv_suggest_submit)
    public boolean onTouch(View v, MotionEvent e){
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view scales to 94% and back over 100 ms as touch feedback.
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f));
                objectAnimator.setDuration(100).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still gets it and
        // onClick runs.
        return false;
    }
}
