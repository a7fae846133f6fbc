/*
 * A search form that opens a detail or list screen depending on which fields are filled in, after
 * asking the server which kind of query it supports. On each resume, checkCustomSupport sends a
 * probe request. A 404 turns customMode off, and onFinish calls refreshTexts, which sets the
 * title, labels, hints and the add-user toolbar action for the current mode. search pads a typed
 * id to eight characters and opens a detail screen; with no id, it opens a list screen for the
 * name and address. The mode chooses between the custom and the plain fragments. The scan button
 * asks for camera permission when needed, then fills the id field from the scanner's result.
 */
package com.welnonor.smartalarm.query;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;

public class QueryFragment extends BaseFragment {

    @BindView(R.id.tb_query)
    BaseToolBar mToolBar;
    @BindView(R.id.iv_query_scan)
    ImageView mScanIV;
    @BindView(R.id.et_query_id)
    EditText mIdET;
    @BindView(R.id.et_query_name)
    EditText mNameET;
    @BindView(R.id.et_query_address)
    EditText mAddressET;
    @BindView(R.id.tv_query_search)
    TextView mSearchTV;
    @BindView(R.id.tv_query_id)
    TextView mIdTipTV;
    @BindView(R.id.tv_query_name)
    TextView mNameTipTV;
    @BindView(R.id.tv_query_address)
    TextView mAddressTipTV;

    private PermissionHelper permissionHelper;

    /**
     * Starts true and is switched to false only by a 404 from the probe; no code here sets it back
     * to true.
     */
    private boolean customMode = true;

    /**
    * @Method: checkCustomSupport
    * @Description: 判断服务端是否支持 query2-custom 查询，返回 404 时使用普通查询
    */
    private void checkCustomSupport()
    {
        // Only the failure code of this probe is used; the response body is never read.
        ApiRequest request = new ApiRequest<Object>("/acw/query2-custom?customId=1") {
            @Override
            public void onFailure(int code, String m) {
                super.onFailure(code, m);
                // Only 404 changes the mode; any other failure code keeps custom mode.
                if (code == 404) {
                    customMode = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The texts are set only once the probe completes; until then the screen shows the
                // layout's own texts.
                refreshTexts();
            }
        };
        request.execute();
    }

    private void init() {
    }

    private void openScanner() {
        // The same request code 69 is matched in onFragmentResult to recognize the scanner's
        // result.
        getHostActivity().switchFragment(ScanBitmapFragment.newInstance(69), true);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only OK results that carry request code 69 are handled; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 69) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    // The result is split on commas and the second field goes into the id box. For
                    // example, "a,123,b" puts "123" there. A result without a comma leaves the
                    // field unchanged.
                    String[] arr = result.split(",");
                    if (arr.length > 1) {
                        mIdET.setText(arr[1]);
                    }
                }
            }
        }
    }

    private void openAddUser(View v) {
        getHostActivity().switchFragment(new QueryAddUserFragment(), true);
    }
    private void requestCameraPermission() {
        // A new helper is created for each request and kept in the field, so
        // onRequestPermissionsResult can forward the system's answer to it.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // The scanner opens only when the permission is granted; a denial does nothing
                // here.
                if (granted) {
                    openScanner();
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.CAMERA;
            }
        }).request(getHostActivity());
    }

    private void refreshTexts() {
        setToolbarTitle(getString(customMode ? R.string.query_custom_title : R.string.query_title));
        // The add-user action appears only in plain mode, and only when the app config grants
        // canAddUser.
        if (!customMode && getAppConfig().getPermission().canAddUser) {
            setToolbarRightIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_toolbar_add_gray));
            setToolbarRightClickListener(v -> {
                openAddUser(v);
            });
        }
        if (customMode) {
            // INVISIBLE hides the scan icon but keeps its space in the layout; nothing here makes
            // it visible again.
            mScanIV.setVisibility(View.INVISIBLE);
        }
        // Only custom mode replaces the labels and hints; plain mode keeps the texts from the
        // layout.
        if (customMode) {
            mIdTipTV.setText(getString(R.string.query_custom_id_tip));
            mIdET.setHint(getString(R.string.query_custom_input_id_hint));
            mNameTipTV.setText(getString(R.string.query_custom_name_tip));
            mNameET.setHint(getString(R.string.query_custom_input_name_hint));
            mAddressTipTV.setText(getString(R.string.query_custom_address_tip));
            mAddressET.setHint(getString(R.string.query_custom_input_address_hint));
        }
    }

    //region 不变的
    @OnTouch({R.id.iv_query_scan, R.id.tv_query_search})
    public boolean onTouch(View v, MotionEvent event) {
        // On press, the view scales down to 94% and back within 100 ms. Returning false leaves the
        // event unconsumed, so the click handler still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.94f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.94f, 1.0f));
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper exists only after requestCameraPermission has run in this fragment instance,
        // so results for other requests are not forwarded without one.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.iv_query_scan)
    void scan() {
        // With the permission already held, the scanner opens at once and no helper is created.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.CAMERA)) {
            openScanner();
        } else {
            requestCameraPermission();
        }
    }

    @OnClick(R.id.tv_query_search)
    void search() {
        String id = mIdET.getText().toString();
        // The id takes precedence: when it is filled in, name and address are ignored.
        if (!TextUtils.isEmpty(id)) {
            StringBuilder sb = new StringBuilder(id);
            // Zeros are added on the left until the id has eight characters, so "123" becomes
            // "00000123"; ids of eight or more characters are left unchanged.
            while (sb.length() < 8) {
                sb.insert(0, "0");
            }
            if (customMode) {
                getHostActivity().switchFragment(QueryCustomDetailFragment.newInstance(sb.toString()), true);
            } else {
                getHostActivity().switchFragment(QueryDetailFragment.newInstance(sb.toString()), true);
            }
        } else {
            String name = mNameET.getText().toString();
            String address = mAddressET.getText().toString();
            // Either field is enough to open the list; an empty one is passed on as an empty
            // string.
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(address)) {
                if (customMode) {
                    getHostActivity().switchFragment(QueryCustomListFragment.newInstance(name, address), true);
                } else {
                    getHostActivity().switchFragment(QueryListFragment.newInstance(name, address), true);
                }
            } else {
                // With all three fields empty, only a hint toast is shown.
                showToast(getString(R.string.query_search_tip));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        //事件统计
        EventTracker.getInstance().track(706);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The probe runs on every resume, so the texts are refreshed each time the fragment comes
        // back to the front.
        checkCustomSupport();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }
    //endregion
}
