/*
 * Glide request listener that puts the target ImageView on a software layer once a PictureDrawable
 * is ready, and clears the layer type when the load fails. Both callbacks return false, so Glide
 * still sets the drawable or the error placeholder itself.
 */
package com.bellabex.kuyueyundongtv.svgLoader;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/*
* PictureDrawable 不支持硬件加速，需要关闭硬件加速
* for setting software layer when the svg is loaded
* */
public class SvgSoftwareLayerSetter implements RequestListener<PictureDrawable> {
    @Override
    public boolean onLoadFailed( GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The cast requires the request to target an ImageViewTarget; any other Target type throws
        // ClassCastException here.
        ImageView view = ((ImageViewTarget<?>) target).getView();
        view.setLayerType(View.LAYER_TYPE_NONE,null);
        return false;
    }

    @Override
    public boolean onResourceReady( PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView view = ((ImageViewTarget<?>) target).getView();
        // A software layer is set before Glide draws the picture, so the PictureDrawable is
        // rendered in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        return false;
    }

}
