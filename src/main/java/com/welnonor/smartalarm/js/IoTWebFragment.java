/*
 * Shows the page named by the "url" argument in a WebView and exposes a JsBridge as "jsHelper".
 * Through the bridge the page can read the stored MQTT account, save new credentials, ask for a QR
 * scan, or close the screen. Each bridge callback only posts a message to handler, which runs on
 * the looper of the thread that built the fragment and there answers the page or sends a
 * set-profile request. A scan goes through a camera-permission check and then a scanner activity
 * started by scanLauncher. The scanned text returns, via that launcher or via onFragmentResult, to
 * the callbackId saved when the scan was requested. onCreate must read the url and register the
 * launcher before onActivityCreated loads the page.
 */
package com.welnonor.smartalarm.js;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.iot.NBConfig;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

public class IoTWebFragment extends BaseFragment implements JsCallbackListener {

  /**
   * Message codes for handler: scan result, account request and save request; they only need to
   * differ from each other.
   */
  private static final int VALUE_WHAT_JS_SCAN = 2001;
  private static final int VALUE_WHAT_GET_MQTT = 2002;
  private static final int VALUE_WHAT_SET_MQTT = 2003;

  @BindView(R.id.pb_iot_web)
  ProgressBar mProgressBar;
  @BindView(R.id.wv_iot_web)
  WebView mWebView;

  private String url;
  /**
   * Id given by the page with its scan request and used to address the result; a second request
   * before the first returns overwrites it.
   */
  private String callbackId;
  private JsBridge jsBridge;
  private ActivityResultLauncher<Intent> scanLauncher;
  private PermissionHelper permissionRequest;

  /**
   * Returning false lets Handler's own handleMessage run afterwards, which does nothing for a
   * plain Handler.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(@NonNull Message msg) {
      if (msg.what == VALUE_WHAT_JS_SCAN) {
        // The bridge calls are limited to KitKat and above; on older versions the message is
        // dropped.
        if (jsBridge != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          String result = (String) msg.obj;
          jsBridge.sendScanResult(mWebView, callbackId, result);
        }
      } else if (msg.what == VALUE_WHAT_GET_MQTT) {
        if (jsBridge != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          NBConfig user = ThingsManager.getInstance().getUserProfile().getNBConfig();
          // With no cached config the page receives two empty strings rather than null.
          String userName = "";
          String password = "";
          if (user != null) {
            userName = user.getUser();
            password = user.getPassword();
          }
          jsBridge.sendAccount(mWebView, userName, password);
        }
      } else if (msg.what == VALUE_WHAT_SET_MQTT) {
        String nbConfig = (String) msg.obj;
        final String subUrl = "/user/set-profile"
          + "?location=priv"
          + "&key=NBConfig"
          + "&value="
          // encoded: okhttp leaves the JSON's { and } raw, which a URL may not hold (RFC 3986)
          + Uri.encode(nbConfig);
        ApiRequest<Object> req = new ApiRequest<Object>(subUrl) {
          @Override
          public void onResponse(int statusCode, String response, String incommingMessage) {
            super.onResponse(statusCode, response, incommingMessage);
            // The page learns 1 for HTTP 200 and 0 for any other status.
            int retCode = 0;
            if (statusCode == 200) {
              retCode = 1;
            }
            if (jsBridge != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              jsBridge.notifySaveResult(mWebView, retCode);
            }
          }
        };
        req.execute();
      }
      return false;
    }
  });

  /**
   * Called from onCreate because androidx only accepts registerForActivityResult while the
   * fragment is being created.
   */
  private void registerScanLauncher() {
    scanLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          Intent data = result.getData();
          // A cancelled scan sends nothing back to the page.
          if (result.getResultCode() == Activity.RESULT_OK) {
            // The scanner returns its text under the "result" extra.
            String scanResult = data.getStringExtra("result");
            Message msg = handler.obtainMessage();
            msg.obj = scanResult;
            msg.what = VALUE_WHAT_JS_SCAN;
            handler.sendMessage(msg);
          }
        }
      }
    );
  }

  private void initWebView() {
    mWebView.requestFocusFromTouch();
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(true);
    // JavaScript must be on for the page's scripts to call jsHelper methods.
    mWebView.getSettings().setJavaScriptEnabled(true);

    // Added before the first loadUrl, so the page's scripts can reach jsHelper from the first
    // load.
    jsBridge = new JsBridge(this);
    mWebView.addJavascriptInterface(jsBridge, "jsHelper");
    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        logger.debug("Url:" + url);
        // Only the IoT server's own pages get the jsHelper bridge; other sites open in the browser.
        if (TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(IoTWebFragment.this.url).getAuthority())) {
          view.loadUrl(url);
        } else {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        // Both branches return true, so the WebView never navigates on its own; same-authority
        // links are loaded explicitly above.
        return true;
      }
    });

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100 and is passed straight to the bar.
        mProgressBar.setProgress(newProgress);
      }
    });

    mWebView.loadUrl(url);
  }

  private void openScanner() {
    // The scanner runs as ScanBitmapFragment inside a BaseActivity, chosen through the
    // fragment_name extra.
    Intent intent = new Intent(getHostActivity(), BaseActivity.class);
    // Request code 100 is the value onFragmentResult checks for.
    intent.putExtra("RequestCode", 100);
    intent.putExtra("fragment_name", ScanBitmapFragment.class.getName());
    if (scanLauncher != null) {
      scanLauncher.launch(intent);
    }
  }

  private void requestCameraPermission() {
    // A new helper is made for each request; onRequestPermissionsResult forwards to whichever
    // instance was made last.
    permissionRequest = new PermissionHelper(this);
    permissionRequest.setCallback(new PermissionCallback() {
      @Override
      public void onResult(boolean granted) {
        // If permission is denied, nothing is sent back to the page.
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

  @Override
  public boolean onBackPressed() {
    // Back pops this fragment rather than stepping back through the WebView's history.
    getHostActivity().popFragment();
    return true;
  }

  @Override
  protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    super.onFragmentResult(requestCode, resultCode, data);
    // A second route for scan results, through BaseFragment's onFragmentResult with request code
    // 100; it posts the same message as the launcher callback.
    if (resultCode == Activity.RESULT_OK && requestCode == 100) {
      String result = data.getStringExtra("result");
      Message msg = handler.obtainMessage();
      msg.obj = result;
      msg.what = VALUE_WHAT_JS_SCAN;
      handler.sendMessage(msg);
    }
  }

  @Override
  public void onSettingsReceived(String result) {
    if (!TextUtils.isEmpty(result)) {
      CredentialsPayload payload = null;
      try {
        // The page's JSON supplies only user and password. They overwrite those fields on the
        // cached NBConfig, which is then serialized whole, so IP, port and switch are sent as
        // cached. The cached object changes before the server replies.
        payload = new Gson().fromJson(result, CredentialsPayload.class);
        NBConfig config = ThingsManager.getInstance().getUserProfile().getNBConfig();
        config.setUser(payload.getUser());
        config.setPassword(payload.getPassword());
        String json = new Gson().toJson(config);
        Message msg = handler.obtainMessage();
        msg.what = VALUE_WHAT_SET_MQTT;
        msg.obj = json;
        handler.sendMessage(msg);

      } catch (JsonSyntaxException e) {
        // Malformed JSON is only logged; no save is sent and the page receives no save result.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onSettingsRequested() {
    // Only a message is posted; the account is read from the cache when handler processes it.
    Message msg = handler.obtainMessage();
    msg.what = VALUE_WHAT_GET_MQTT;
    handler.sendMessage(msg);
  }

  @Override
  public void onScanRequested(String callbackHandler) {
    // Stored before the permission check so it is still set when the permission prompt answers
    // later.
    callbackId = callbackHandler;
    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.CAMERA)) {
      openScanner();
    } else {
      requestCameraPermission();
    }
  }

  @Override
  public void closeActivity() {
    getHostActivity().popFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initWebView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The first page the WebView loads, and the authority that link handling compares every
      // later URL against.
      url = getArguments().getString("url");
      logger.debug("首次访问Url:" + url);
    }
    registerScanLauncher();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_iot_web, container, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the outcome to the helper made in requestCameraPermission, which then calls its
    // onResult.
    permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
