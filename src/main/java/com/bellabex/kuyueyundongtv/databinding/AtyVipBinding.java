/*
 * Holds typed references to the views of the aty_vip layout, under a RelativeLayout root. The
 * inflate overloads inflate that layout and delegate to bind. bind looks up eleven required
 * children in a fixed order and stops at the first that is absent, throwing an exception that
 * names it. Otherwise it builds a holder whose final fields all point at views that were found.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.bellabex.kuyueyundongtv.recycler.MyRecyclerView;

public final class AtyVipBinding implements ViewBinding {
  /**
   * This is the layout root returned by getRoot. It is distinct from container, which is looked up
   * as a child.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cdKey;

  @NonNull
  public final ImageView cdKeyIv;

  @NonNull
  public final TextView cdKeyTip;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MyRecyclerView content;

  @NonNull
  public final RelativeLayout moneyContainer;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvVipTip1;

  @NonNull
  public final TextView tvVipTip2;

  /**
   * The constructor is private, so callers obtain instances only through inflate or bind.
   */
  private AtyVipBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout cdKey,
      @NonNull ImageView cdKeyIv, @NonNull TextView cdKeyTip, @NonNull LinearLayout container,
      @NonNull MyRecyclerView content, @NonNull RelativeLayout moneyContainer,
      @NonNull ImageView qrCode, @NonNull TextView tvAccount, @NonNull TextView tvMoney,
      @NonNull TextView tvVipTip1, @NonNull TextView tvVipTip2) {
    this.rootView = rootView;
    this.cdKey = cdKey;
    this.cdKeyIv = cdKeyIv;
    this.cdKeyTip = cdKeyTip;
    this.container = container;
    this.content = content;
    this.moneyContainer = moneyContainer;
    this.qrCode = qrCode;
    this.tvAccount = tvAccount;
    this.tvMoney = tvMoney;
    this.tvVipTip1 = tvVipTip1;
    this.tvVipTip2 = tvVipTip2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyVipBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent and no attachment, so the caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent only to build layout params. When attachToParent is true, parent
    // must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.aty_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyVipBinding bind(@NonNull View rootView) {
    // id tracks the last id tried, so the error path can name the view that was missing.
    int id;
    missingId: {
      // Each lookup assigns through an unchecked generic type. A view with the right id but the
      // wrong class therefore throws ClassCastException at that assignment rather than breaking
      // out.
      id = R.id.cd_key;
      RelativeLayout cdKey = ViewBindings.findChildViewById(rootView, id);
      if (cdKey == null) {
        break missingId;
      }

      id = R.id.cd_key_iv;
      ImageView cdKeyIv = ViewBindings.findChildViewById(rootView, id);
      if (cdKeyIv == null) {
        break missingId;
      }

      id = R.id.cd_key_tip;
      TextView cdKeyTip = ViewBindings.findChildViewById(rootView, id);
      if (cdKeyTip == null) {
        break missingId;
      }

      // The ids for container and content come from qiu.niorgai.R, not from the app's own R. The
      // lookup matches whichever view below the root carries that numeric id.
      id = qiu.niorgai.R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = qiu.niorgai.R.id.content;
      // content must resolve to a MyRecyclerView, or the assignment fails with ClassCastException.
      MyRecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.money_container;
      RelativeLayout moneyContainer = ViewBindings.findChildViewById(rootView, id);
      if (moneyContainer == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_vip_tip1;
      TextView tvVipTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTip1 == null) {
        break missingId;
      }

      id = R.id.tv_vip_tip2;
      TextView tvVipTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTip2 == null) {
        break missingId;
      }

      // This line is reached only when all eleven lookups returned non-null. The cast requires the
      // root to be a RelativeLayout.
      return new AtyVipBinding((RelativeLayout) rootView, cdKey, cdKeyIv, cdKeyTip, container,
          content, moneyContainer, qrCode, tvAccount, tvMoney, tvVipTip1, tvVipTip2);
    }
    // getResourceName gives the package:type/name form of the failing id. With qr_code absent, for
    // example, the message ends in id/qr_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
