/*
 * Phone-number sign-in screen: the user enters a phone number and name to request a verification
 * code, then enters the code to log in. Both buttons share a touch handler that plays a short
 * press animation. Their click handlers check the fields, then build a query URL for an
 * ApiRequest. The code request sets an isRequesting flag that blocks repeat taps while it runs,
 * and it recolours the code button for each outcome. A successful login stores the returned token
 * and leaves the screen.
 */
package com.welnonor.smartalarm.account;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.account.Register;
import com.welnonor.smartalarm.entity.account.SendCode;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginJYFragment extends BaseFragment {

    public LoginJYFragment() {
    }

    /**
     * LoginJYFragment_ViewBinding fills these when the layout is bound and sets them back to null
     * in its unbind, so they are only usable between those calls.
     */
    @BindView(R.id.tb_register)
    BaseToolBar mToolBar;
    @BindView(R.id.et_register_phone)
    EditText mPhoneEt;
    @BindView(R.id.et_register_name)
    EditText mNameEt;
    @BindView(R.id.et_register_code)
    EditText mCodeEt;
    @BindView(R.id.tv_register_get_code)
    TextView mGetCodeTV;

    /**
     * Attaches an empty arguments Bundle; nothing here reads arguments back.
     */
    public static LoginJYFragment newInstance() {
        LoginJYFragment fragment = new LoginJYFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_jy, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.suggest_login_jy_title));
        // initData is empty, so setting the title is the only setup done here.
        initData();
    }

    private void initData() {

    }

    /**
     * Checks the form of a phone number.
     */
    private boolean isValidPhone(String number) {
        //check null
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        //check length
        int numberLength = 11;
        // Length is checked before the pattern, so wrong-length input fails without compiling a
        // regex; e.g. "1381234567" (10 characters) returns false here.
        if (number.length() != numberLength) {
            return false;
        }
        //check form
        String check = "^1[3-9]\\d{9}$";
        // The pattern needs a leading 1, a second digit from 3 to 9 and nine more digits:
        // "13812345678" matches, while "12812345678" fails on its second digit.
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(number);
        return matcher.matches();
    }

    /**
     * Set when a code request starts and cleared when it fails; while true, getVerifyCode returns
     * at once, so further taps send no second request.
     */
    private boolean isRequesting;

    @OnTouch({R.id.tv_register_get_code, R.id.tv_register_login})
    boolean onTouch(View view, MotionEvent event) {
        // Only the press starts the animation: scale drops to 94% and back over 100 ms. Returning
        // false leaves the event unconsumed, so the view's click listener still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, p1, p2);
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
        return false;
    }

    @OnClick(R.id.tv_register_get_code)
    void getVerifyCode() {
        if (isRequesting) {
            return;
        }

        String phone = mPhoneEt.getText().toString().trim();
        String name = mNameEt.getText().toString().trim();
        // Read before validation but used only in the request URL below.
        String pushToken = App.getInstance().getPushToken();
        //check phone
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.suggest_login_jy_phone_hint));
            return;
        }
        //check name
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.suggest_login_jy_name_hint));
            return;
        }
        //check phone form
        if (!isValidPhone(phone)) {
            showToast(getString(R.string.suggest_login_jy_verify_phone));
            return;
        }

        try {
            // Only the name is URL-encoded because it is free text; by this point the phone has
            // passed the digits-only check. If encoding throws, the raw name is used.
            name = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The query carries mobile, name and push-token; login below calls the same path with
        // mobile and code instead.
        SendCodeRequest sendCode = new SendCodeRequest("https://alarm.example:8443/appuser/register?mobile=" + phone +
                "&name=" + name + "&push-token=" + pushToken);
        sendCode.execute();

    }

    @OnClick(R.id.tv_register_login)
    void login() {
        String phone = mPhoneEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        //check phone
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.suggest_login_jy_phone_hint));
            return;
        }
        //check code
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.suggest_login_jy_code_hint));
            return;
        }
        //check phone form
        if (!isValidPhone(phone)) {
            showToast(getString(R.string.suggest_login_jy_verify_phone));
            return;
        }

        // Same path as the code request but with mobile and code; the inline callbacks drive the
        // loading dialog, the toasts and token saving.
        ApiRequest<Register> register = new ApiRequest<Register>("https://alarm.example:8443/appuser/register?mobile=" + phone
                + "&code=" + code) {

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                // Status 410 maps to the code-specific failure string; any other status gets the
                // generic one.
                if (code == 410) {
                    showToast(getHostActivity().getString(R.string.suggest_login_jy_login_failed_by_code));
                } else {
                    showToast(getHostActivity().getString(R.string.suggest_login_jy_login_failed));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading dialog opened in onStart.
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading(getHostActivity().getString(R.string.suggest_login_jy_logging));
            }

            @Override
            public void onSuccess(Register result) {
                super.onSuccess(result);
                showToast(getHostActivity().getString(R.string.suggest_login_jy_login_succeed));
                // The success toast shows even for a null result, but saving the token and going
                // back need a body.
                if (result != null) {
                    saveToken(result.getToken());
                    goBack();
                }
            }
        };
        register.execute();
    }

    /**
     * Request that sends the verification code.
     */
    class SendCodeRequest extends ApiRequest<SendCode> {


        public SendCodeRequest(String urlStr) {
            super(urlStr);
        }

        @Override
        public void onFailure(int code, String message) {
            super.onFailure(code, message);
            // Clearing the flag lets the user tap the code button again; the red background marks
            // the failure.
            isRequesting = false;
            mGetCodeTV.setBackgroundColor(getHostActivity().getResources().getColor(R.color.sample_red));
            showToast(getHostActivity().getString(R.string.suggest_login_jy_send_code_failed));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            hideLoading();
        }

        @Override
        public void onStart() {
            super.onStart();
            // The flag is raised here, and the button turned grey, to show the request is in
            // flight.
            isRequesting = true;
            showLoading(getHostActivity().getString(R.string.suggest_login_jy_send_code_toast));
            mGetCodeTV.setBackgroundColor(getResources().getColor(R.color.gray_d8));
        }

        @Override
        public void onSuccess(SendCode result) {
            super.onSuccess(result);
            showToast(getHostActivity().getString(R.string.suggest_login_jy_send_code_succeed));
            // The button text is replaced by the sent message and its colour set to the theme
            // colour; the name returned by the server is saved when a body arrives.
            mGetCodeTV.setText(getHostActivity().getString(R.string.suggest_login_jy_send_code_succeed));
            mGetCodeTV.setBackgroundColor(getHostActivity().getResources().getColor(R.color.theme_color));
            if (result != null) {
                saveUserName(result.getName());
            }
        }
    }

    @Nullable
    @Override
    public BaseToolBar getToolBar() {
        // Returns the bound toolbar, which is null before binding and after unbind.
        return mToolBar;
    }
}
