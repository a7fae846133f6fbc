/*
 * Shows a remote image in a Fresco view, resolving the address through ApiRequest and letting the
 * pipeline decode it near the requested size.
 */
package com.welnonor.smartalarm.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;

public class ImageLoader {

    /**
     * Loads url (resolved as ApiRequest resolves it) into the view, decoded at about width x
     * height pixels.
     */
    public static void load(Context context, SimpleDraweeView view, String url, int width, int height) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An empty url clears the view instead of leaving the previous picture.
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ApiRequest.resolve(url)));
        // Resizing is skipped unless both sides are positive, so a 0 or negative size decodes at
        // full size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the old controller lets Fresco reuse it rather than build a fresh one on each
        // load.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setOldController(view.getController())
                .build());
    }
}
