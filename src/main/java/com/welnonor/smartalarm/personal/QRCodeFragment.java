/*
 * Shows a toolbar titled with the QR code string and loads a remote square image into a drawee
 * view. The two view fields are filled by binding, and then onActivityCreated sets the title and
 * starts the load.
 */
package com.welnonor.smartalarm.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class QRCodeFragment extends BaseFragment {

    @BindView(R.id.tb_qr_code)
    BaseToolBar mToolbar;
    @BindView(R.id.sv_qr_code)
    SimpleDraweeView mImageView;

    /**
     * Width and height both come from the screen width, so a 1080 px wide screen requests a 1080
     * by 1080 image.
     */
    private void loadQrCode() {
        int width = ScreenUtils.getScreenWidth();
        int height = width;
        ImageLoader.load(getHostActivity(), mImageView, "http://download.vendor.example/app/qr-code.png", width, height);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.personal_item_qr_code));
        loadQrCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_code, container, false);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }
}
