/*
 * Shows a web page in a WebView under a toolbar, using the url and title extras from the launching
 * intent. onCreate wires the views, JavaScript, zoom, in-view link handling and a progress bar.
 * The page itself is loaded in onStart through ApiRequest.resolve.
 */
package com.welnonor.smartalarm;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 隐私协议网页显示
 */
public class PrivacyActivity extends BaseActivity{

    /**
     * Raw url extra, passed through ApiRequest.resolve only when the page is loaded.
     */
    private String url ;
    private BaseToolBar toolBar;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url"); //获取url
        String title = getIntent().getStringExtra("title"); //获取标题

        toolBar = findViewById(R.id.tb_privacy);
        progressBar = findViewById(R.id.pb_privacy_web);
        webView = findViewById(R.id.wv_privacy_web);

        toolBar.setTitle(title);
        // Tapping the toolbar's back title closes this activity.
        toolBar.findViewById(R.id.tv_base_toolbar_back_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 触摸时请求焦点
        webView.requestFocusFromTouch();
        //设置是否支持缩放
        webView.getSettings().setSupportZoom(true);
        //是否显示缩放按钮
        webView.getSettings().setBuiltInZoomControls(true);

        //支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        // Links keep loading inside this WebView: each one is loaded here, and returning true
        // stops the default handling.
        webView.setWebViewClient(new WebViewClient() {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //实现页面加载进度条显示
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is fed straight into the bar.
                progressBar.setProgress(newProgress);//设置进度
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here means the page loads again each time the activity starts, including a
        // return after it was stopped.
        webView.loadUrl(ApiRequest.resolve(url));//加载url
    }
}
