/*
 * Lets the user change the account password. Tapping the commit button checks the three text
 * fields locally, then sends the old and new passwords to the server's set-password endpoint. On a
 * 200 reply the new password is written into the stored UserInfo row for the current account and
 * into the in-memory user, and the fields are cleared; any other reply shows a failure toast. The
 * click listener is attached in onActivityCreated, which reads mCommitBtn, so the button field has
 * to be bound by then.
 */
package com.welnonor.smartalarm.personal;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.UserInfo;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class ResetPasswordFragment extends BaseFragment {

  @BindView(R.id.tb_reset_password)
  BaseToolBar mToolbar;

  @BindView(R.id.ed_reset_password_old)
  EditText mOldEd;

  @BindView(R.id.ed_reset_password_new)
  EditText mNewEd;

  @BindView(R.id.ed_reset_password_new_two)
  EditText mNewTwoEd;

  @BindView(R.id.btn_reset_password_commit)
  Button mCommitBtn;

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_reset_password, container, false);
  }

  @Override
  public void onVisible() {
    super.onVisible();
  }

  @Override
  public void onInvisible() {
    super.onInvisible();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setToolbarTitle(getString(R.string.personal_reset_password_title));

    setupCommitClick();
  }

  private void setupCommitClick(){
    mCommitBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkInput();
      }
    });
  }

  /**
   * The checks run in order and stop at the first failure: mismatch, then empty, then old
   * password. For example, new "abc" with confirm "abd" shows the mismatch toast, while two empty
   * fields pass the equality check and fail the length check.
   */
  private void checkInput(){
    final String oldPassword = mOldEd.getText().toString();
    final String newPassword = mNewEd.getText().toString();
    final String confirmPassword= mNewTwoEd.getText().toString();

    if (!newPassword.equals(confirmPassword)){
      showToast(getString(R.string.personal_reset_password_different));
      return;
    }

    if (newPassword.length() < 1){
      showToast(getString(R.string.personal_reset_password_length));
      return;
    }

    String pwd = ThingsManager.getInstance().getConfig().getPassword();
    // The old password is compared only when a local password is stored; an empty stored value
    // lets any old text through to the server.
    if (!TextUtils.isEmpty(pwd) && !pwd.equals(oldPassword)) {
        showToast(getString(R.string.personal_old_password_different));
      return;
    }

    // Uri.encode percent-escapes each password so that characters such as & or a space cannot
    // split the query; "a&b" becomes "a%26b". By this point confirmPassword equals newPassword.
    final String setPasswordUrl = "/user/set-password?old="+Uri.encode(oldPassword)+"&new="+Uri.encode(confirmPassword);
    new ApiRequest<Object>(setPasswordUrl){

      @Override
      public void onResponse(int code, String msg, String result) {
        if (code == 200) {
          // 更新本地修改的密码
          // The logged-in account (auto_login_user_id is -1 while auto login is off).
          int lastId = getAppConfig().getUser() != null ? getAppConfig().getUser().getId() : SettingsStore.getInt("auto_login_user_id");
          // The app's context: the stored account follows the server also when the page has gone.
          FinalDb db = FinalDb.create(App.getContext());
          // Only the first row whose id matches is updated. If no row matches, nothing in the
          // database changes, but the in-memory user below is still updated.
          List<UserInfo> list = db.findAll(UserInfo.class);
          for (int i = 0; i < list.size(); i++) {
            if (lastId == list.get(i).getId()) {
              UserInfo userInfo = list.get(i);
              userInfo.setPasswordName(newPassword);
              db.update(userInfo);
              break;
            }
          }
          if (getAppConfig().getUser() != null) {
            getAppConfig().getUser().setPasswordName(newPassword);
          }
          // A reply after the user left the page has nothing to show on.
          if (getActivity() == null) {
            return;
          }

            mOldEd.setText("");
            mNewEd.setText("");
            mNewTwoEd.setText("");
            showToast(getString(R.string.personal_reset_password_succeed));
          }else if (getActivity() != null) {
            // The failure toast appears only while the fragment is attached to an activity, the
            // same guard the success path uses before touching views.
            showToast(getString(R.string.personal_reset_password_filed));
          }
      }
    }.execute();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
