/*
 * Exposes the views of the dialog_vip_open_success layout, a BLImageView and a TextView inside a
 * LinearLayout root, as final fields. Creation always goes through bind, whether the root comes
 * from inflate or from the caller. bind succeeds only if both IDs resolve below the root, and then
 * the fields stay fixed for the life of the holder.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLImageView;

public final class DialogVipOpenSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BLImageView qrCode;

  @NonNull
  public final TextView tvInfo;

  private DialogVipOpenSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull BLImageView qrCode, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.qrCode = qrCode;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVipOpenSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVipOpenSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added afterwards only on request. A null parent is fine
    // unless attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_vip_open_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVipOpenSuccessBinding bind(@NonNull View rootView) {
    int id;
    // qr_code is checked before tv_info. If both are absent, only qr_code is reported, because the
    // block is left at the first failure.
    missingId: {
      id = R.id.qr_code;
      BLImageView qrCode = ViewBindings.findChildViewById(rootView, R.id.qr_code);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, R.id.tv_info);
      if (tvInfo == null) {
        break missingId;
      }

      // Casting to LinearLayout assumes the layout's root element type. A root of another type
      // passed to bind throws ClassCastException instead of the missing-view error.
      return new DialogVipOpenSuccessBinding((LinearLayout) rootView, qrCode, tvInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
