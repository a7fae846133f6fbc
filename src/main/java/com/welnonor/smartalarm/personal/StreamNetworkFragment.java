/*
 * Settings page for how video streams connect and which network the stream server is reached over.
 * Tapping a row writes an int or boolean into SettingsStore and flips the paired check icons so
 * that one of each pair shows. onResume redraws the same icons from the stored values each time
 * the page returns. Choosing intranet or out-net goes through switchProtocol, which saves the
 * choice and then asks the chosen server for its status, showing a loading dialog that
 * fetchStatus's onFinish hides and a toast with the answer.
 */
package com.welnonor.smartalarm.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.StreamNetworkStatus;
import com.welnonor.smartalarm.frame.net.JsonRequestTask;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;

public class StreamNetworkFragment extends BaseFragment {

  @BindView(R.id.tb_stream_network)
  BaseToolBar mToolbar;

  /*视频传输模式*/
  @BindView(R.id.tv_stream_network_transfer_cw)
  TextView mCWTransferTV;
  @BindView(R.id.iv_stream_network_transfer_cw)
  ImageView mCWTransferIV;
  @BindView(R.id.tv_stream_network_p2p_cw)
  TextView mCWP2pTV;
  @BindView(R.id.iv_stream_network_p2p_cw)
  ImageView mCWP2pIV;
  // 大华
  @BindView(R.id.tv_stream_network_direct_dh)
  TextView mDHDirectTV;
  @BindView(R.id.iv_stream_network_direct_dh)
  ImageView mDHDirectIV;
  @BindView(R.id.tv_stream_network_p2p_dh)
  TextView mDHP2pTV;
  @BindView(R.id.iv_stream_network_p2p_dh)
  ImageView mDHP2pIV;
  /*切换网络环境*/
  @BindView(R.id.tv_stream_network_intranet)
  TextView mIntranetTV;
  @BindView(R.id.iv_stream_network_intranet)
  ImageView mIntranetIV;
  @BindView(R.id.tv_stream_network_out_net)
  TextView mOutNetTV;
  @BindView(R.id.iv_stream_network_out_net)
  ImageView mOutNetIV;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stream_network, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Title and labels are set once per activity creation; icon state is left to onResume, which
    // runs afterwards.
    setToolbarTitle(getString(R.string.personal_item_stream));
    showVideoTypeLabels();

    EventTracker.getInstance().track(302);
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  @OnClick({R.id.tv_stream_network_transfer_cw,
      R.id.tv_stream_network_p2p_cw,
      R.id.tv_stream_network_direct_dh,
      R.id.tv_stream_network_p2p_dh,
      R.id.tv_stream_network_intranet,
      R.id.tv_stream_network_out_net})
  public void onClick(View v) {
    // Each pair shares one settings key, so picking one row overwrites the other's value:
    // "video_connect_type_cw" takes 2 or 0 here, and "video_connect_type_dh" takes 1 or 0.
    switch (v.getId()) {
      case R.id.tv_stream_network_transfer_cw:
        SettingsStore.putInt("video_connect_type_cw", 2);
        // 把所有值标志消掉，然后再赋值
        mCWTransferIV.setVisibility(View.VISIBLE);
        mCWP2pIV.setVisibility(View.INVISIBLE);
        break;

      case R.id.tv_stream_network_p2p_cw:
        SettingsStore.putInt("video_connect_type_cw", 0);
        // 把所有值标志消掉，然后再赋值
        mCWTransferIV.setVisibility(View.INVISIBLE);
        mCWP2pIV.setVisibility(View.VISIBLE);
        break;

      case R.id.tv_stream_network_direct_dh:
        SettingsStore.putInt("video_connect_type_dh", 1);
        // 把所有值标志消掉，然后再赋值
        mDHDirectIV.setVisibility(View.VISIBLE);
        mDHP2pIV.setVisibility(View.INVISIBLE);
        break;

      case R.id.tv_stream_network_p2p_dh:
        SettingsStore.putInt("video_connect_type_dh", 0);

        // 把所有值标志消掉，然后再赋值
        mDHDirectIV.setVisibility(View.INVISIBLE);
        mDHP2pIV.setVisibility(View.VISIBLE);
        break;

      // The network rows do not write the setting here; switchProtocol may refuse when there is no
      // app config.
      case R.id.tv_stream_network_intranet:
        switchProtocol(true);
        break;

      case R.id.tv_stream_network_out_net:
        switchProtocol(false);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 视频服务提供商
    int type = SettingsStore.getInt("video_connect_type_cw", 2);
    // With nothing stored, cw defaults to 2, which checks the transfer row; a stored value other
    // than 2 or 0 leaves both icons as the layout set them.
    if (type == 2) {
      mCWTransferIV.setVisibility(View.VISIBLE);
      mCWP2pIV.setVisibility(View.INVISIBLE);
    } else if (type == 0) {
      mCWTransferIV.setVisibility(View.INVISIBLE);
      mCWP2pIV.setVisibility(View.VISIBLE);
    }
    // dh defaults to 0, which checks the p2p row; any value other than 1 or 0 leaves both icons
    // untouched.
    type = SettingsStore.getInt("video_connect_type_dh", 0);
    if (type == 1) {
      mDHDirectIV.setVisibility(View.VISIBLE);
      mDHP2pIV.setVisibility(View.INVISIBLE);
    } else if (type == 0) {
      mDHDirectIV.setVisibility(View.INVISIBLE);
      mDHP2pIV.setVisibility(View.VISIBLE);
    }

    // No default is passed here, so whatever getBoolean returns for an absent key decides the
    // icons; true selects intranet.
    if (SettingsStore.getBoolean("stream_protocol")) {
      mIntranetIV.setVisibility(View.VISIBLE);
      mOutNetIV.setVisibility(View.INVISIBLE);
    } else {
      mIntranetIV.setVisibility(View.INVISIBLE);
      mOutNetIV.setVisibility(View.VISIBLE);
    }
  }

  private void checkServerStatus(final boolean isLan) {
    showLoading(getString(R.string.stream_net_server_checking));
    String serviceIP;
    int servicePort;
    if (isLan) {
      serviceIP = ThingsManager.getInstance().getConfig().getLanHost();
      servicePort = ThingsManager.getInstance().getConfig().getLanPort();
    } else {
      serviceIP = ThingsManager.getInstance().getConfig().getWanHost();
      servicePort = ThingsManager.getInstance().getConfig().getWanPort();
    }

    String url = "http://" + serviceIP + ":" + servicePort + "/cms/status" + "?token=" + getAppConfig().getToken();
    fetchStatus(url);
  }

  private void showVideoTypeLabels() {
    // Each label reads "<connection kind> (<provider>)", built from two string resources so both
    // parts follow the locale.
    mCWTransferTV.setText(String.format("%s (%s)", getString(R.string.personal_video_type_transfer), getString(R.string.personal_video_type_cw)));
    mCWP2pTV.setText(String.format("%s (%s)", getString(R.string.personal_video_type_p2p), getString(R.string.personal_video_type_cw)));
    mDHDirectTV.setText(String.format("%s (%s)", getString(R.string.personal_video_type_direct), getString(R.string.personal_video_type_hd)));
    mDHP2pTV.setText(String.format("%s (%s)", getString(R.string.personal_video_type_p2p), getString(R.string.personal_video_type_hd)));
  }

  /**
   * 获取服务状态
   *
   * @param url /cms/status?token=getAppConfig().getToken()
   */
  private void fetchStatus(String url) {
    new JsonRequestTask<StreamNetworkStatus>(url) {
      @Override
      protected void onSuccess(StreamNetworkStatus resultObj) {
        super.onSuccess(resultObj);
        // {"status": normal | paused | fault}
        // normal 正常
        // fault 故障
        if (isAdded() && getContext() != null && resultObj != null && resultObj.getStatus() != null) {
          // Any status text other than these three shows no toast.
          switch (resultObj.getStatus()) {
            case "normal":
              showToast(getString(R.string.stream_net_server_status_normal));
              break;
            case "paused":
              showToast(getString(R.string.stream_net_server_status_paused));
              break;
            case "fault":
              showToast(getString(R.string.stream_net_server_status_fault));
              break;

          }
        }
      }

      @Override
      protected void onFailure(int code, String reason, Object resultObj, Exception exception, int requestId, long extendId) {
        super.onFailure(code, reason, resultObj, exception, requestId, extendId);
        if (isAdded() && getContext() != null) {
          showToast(getString(R.string.stream_net_server_check_failed));
        }
      }

      @Override
      protected void onFinish(int requestId) {
        super.onFinish(requestId);
        // This is the only place that hides the dialog opened in checkServerStatus.
        hideLoading();
      }
    }.execute();
  }

  /**
   * 切换网络协议
   *
   * @param isLan true代表内网
   */
  private void switchProtocol(boolean isLan) {
    // Without an app config there is no token for the status URL, so the choice is neither saved
    // nor checked.
    if (getAppConfig() == null) {
      showToast(getString(R.string.stream_net_server_null_tip));
      return;
    }

    // The choice is saved and shown before the server check, and it stays whatever the check
    // reports.
    SettingsStore.putBoolean("stream_protocol", isLan);
    if (isLan) {
      mIntranetIV.setVisibility(View.VISIBLE);
      mOutNetIV.setVisibility(View.INVISIBLE);
    } else {
      mIntranetIV.setVisibility(View.INVISIBLE);
      mOutNetIV.setVisibility(View.VISIBLE);
    }
    checkServerStatus(isLan);
  }
}
