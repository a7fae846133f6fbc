/*
 * Lets the user type alarm text and submit it. checkInput rejects empty text and confirmSubmit
 * asks for confirmation in a dialog. submitAlarm then fetches a profile through ApiRequest, and
 * sendAlarmReport builds an AlarmReport from the profile's foreign key and the text and pushes it
 * with ThingsSDK. The loading view is shown when the request starts. It is hidden on each failure
 * path, and after the push only while the fragment's view still exists. The submit button also
 * plays a short press animation through onTouch.
 */
package com.welnonor.smartalarm.home;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.AlarmReport;
import com.welnonor.smartalarm.entity.AlarmThings;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.UUID;

public class AlarmFragment extends BaseFragment {

  /**
   * These fields are filled in by AlarmFragment_ViewBinding and set back to null by its unbind.
   */
  @BindView(R.id.tb_alarm) BaseToolBar mToolbar;
  @BindView(R.id.et_alarm_content) EditText mContentEt;
  @BindView(R.id.btn_alarm_submit) Button mSubmitBtn;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_alarm, container, false);
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initData();
    setToolbarTitle("上报详情");
  }

  private void initData() {

  }

  /**
   * Plays a 100 ms scale pulse, 1 to 0.94 to 1 on both axes, on ACTION_DOWN. Returning false
   * leaves the event unconsumed, so the button's normal click handling, and with it checkInput,
   * still runs.
   */
  @OnTouch(R.id.btn_alarm_submit)
  public boolean onTouch(View view, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.94f, 1);
      PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.94f, 1);
      ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(100).start();
    }
    return false;
  }

  @OnClick(R.id.btn_alarm_submit)
  void checkInput() {
    // Trimming makes input of only spaces count as empty. For example, "   " becomes "" and shows
    // the Snackbar instead of the dialog.
    final String content = mContentEt.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      Snackbar.make(getView(), "内容不能为空!", Snackbar.LENGTH_LONG).show();
    } else {
      confirmSubmit(content);
    }
  }

  private void confirmSubmit(final String content) {
    // Only the negative button's handler calls submitAlarm. The neutral one just dismisses, so
    // cancelling starts no request.
    AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle("提示")
        .setMessage("确定提交警情？")
        .setIcon(getHostActivity().getResources().getDrawable(R.mipmap.logo))
        .setNegativeButton("提交", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            submitAlarm(content);
          }
        })
        .setNeutralButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).create();
    dialog.show();
  }

  private void submitAlarm(final String content) {
    // With no network the method returns before any request is built, so nothing is sent and
    // onStart never shows the loading view.
    if (!NetworkUtils.isNetworkConnected()) {
      hideLoading();
      showToast("网络异常，请检查网络连接！");
      return;
    }
    // onStart shows the loading view. onSuccess either hands off to sendAlarmReport, which then
    // hides it, or hides it itself.
    ApiRequest<AlarmThings> apiRequest = new ApiRequest<AlarmThings>("/sys/get-profile?type=pub") {

      @Override
      public void onStart() {
        super.onStart();
        showLoading("提交中...");
      }

      @Override
      public void onSuccess(AlarmThings alarmThings) {
        // A null response or null result counts as failure. A result whose foreign key is null is
        // passed on and rejected in sendAlarmReport.
        if (alarmThings != null && alarmThings.getResult() != null) {
          logger.debug("request ForeignKey --> " + alarmThings.getResult().getForeignkey());
          sendAlarmReport(alarmThings.getResult().getForeignkey(), content);
        } else {
          hideLoading();
          showToast("提交失败，请稍后重试！");
        }
      }

      @Override
      public void onFailure(int code, String message) {
        // super.onFailure keeps the base class's failure handling, and this override only adds
        // hiding the loading view.
        super.onFailure(code, message);
        hideLoading();
      }
    };
    apiRequest.execute();
  }

  private void sendAlarmReport(String foreignkey, String content) {
    if (foreignkey == null) {
      hideLoading();
      showToast("用户编号未识别，请联系中心管理人员！");
      return;
    }
    // only the last four characters of the foreign key are used
    if (foreignkey.length() > 4) {
      // For example, "ABC123456" becomes "3456". Keys of four characters or fewer are used whole,
      // so the prefix can be shorter than four.
      foreignkey = foreignkey.substring(foreignkey.length() - 4, foreignkey.length());
    }
    // A fresh random UUID is generated for each report and sent as the token next to the user id.
    String token = UUID.randomUUID().toString();
    AlarmReport alarmReport = new AlarmReport();
    AlarmReport.Msg msg= new AlarmReport().new Msg("text", content);
    // The user id is the key suffix followed by a fixed digit string, e.g. "3456" + "18112901001".
    AlarmReport.Usr usr = new AlarmReport().new Usr(foreignkey + "18112901001", token);
    alarmReport.setMsg(msg);
    alarmReport.setUsr(usr);

    // The push result is not checked, so the success Snackbar below appears whenever this call
    // returns normally.
    ThingsSDK.pushMessage(alarmReport.getRequestBody(), "e");

    // getView() is null once the fragment's view is gone, and then neither hideLoading nor the
    // Snackbar runs.
    if (getView() != null) {
      hideLoading();
      Snackbar.make(getView(), "上报警情成功！", Snackbar.LENGTH_LONG).show();
    }
  }

}
