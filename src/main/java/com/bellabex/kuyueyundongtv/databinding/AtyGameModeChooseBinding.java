/*
 * Binds the aty_game_mode_choose layout, whose root is a RelativeLayout, to typed fields holding
 * ten of its child views plus the root itself. inflate builds the tree and passes it to bind. bind
 * looks up each child by id in declaration order and either returns a fully filled binding or
 * throws a NullPointerException naming the first id it could not find.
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
import com.bellabex.kuyueyundongtv.view.MainUpView;
import com.bellabex.kuyueyundongtv.widget.MyGameMode;
import com.bellabex.kuyueyundongtv.widget.MyWeather;

public final class AtyGameModeChooseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView: in this layout the view named container is the root, so bind
   * takes it by cast instead of by id.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final MyGameMode mode1;

  @NonNull
  public final MyGameMode mode2;

  @NonNull
  public final MyGameMode mode3;

  @NonNull
  public final MainUpView muv;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TextView tvDescribe;

  @NonNull
  public final TextView tvExpireTime;

  @NonNull
  public final TextView tvQueue;

  @NonNull
  public final LinearLayout userInfoContainer;

  @NonNull
  public final MyWeather weather;

  private AtyGameModeChooseBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull MyGameMode mode1, @NonNull MyGameMode mode2,
      @NonNull MyGameMode mode3, @NonNull MainUpView muv, @NonNull ImageView qrCode,
      @NonNull TextView tvDescribe, @NonNull TextView tvExpireTime, @NonNull TextView tvQueue,
      @NonNull LinearLayout userInfoContainer, @NonNull MyWeather weather) {
    this.rootView = rootView;
    this.container = container;
    this.mode1 = mode1;
    this.mode2 = mode2;
    this.mode3 = mode3;
    this.muv = muv;
    this.qrCode = qrCode;
    this.tvDescribe = tvDescribe;
    this.tvExpireTime = tvExpireTime;
    this.tvQueue = tvQueue;
    this.userInfoContainer = userInfoContainer;
    this.weather = weather;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyGameModeChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyGameModeChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added to parent below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.aty_game_mode_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyGameModeChooseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Taken directly from the root because findChildViewById searches only below the root and
      // would never return the root for its own id.
      RelativeLayout container = (RelativeLayout) rootView;

      // id is recorded before each lookup so that the error path after the block names the view
      // that failed.
      id = R.id.mode1;
      MyGameMode mode1 = ViewBindings.findChildViewById(rootView, id);
      if (mode1 == null) {
        break missingId;
      }

      id = R.id.mode2;
      MyGameMode mode2 = ViewBindings.findChildViewById(rootView, id);
      if (mode2 == null) {
        break missingId;
      }

      id = R.id.mode3;
      MyGameMode mode3 = ViewBindings.findChildViewById(rootView, id);
      if (mode3 == null) {
        break missingId;
      }

      id = R.id.muv;
      MainUpView muv = ViewBindings.findChildViewById(rootView, id);
      if (muv == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.tvDescribe;
      TextView tvDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tvDescribe == null) {
        break missingId;
      }

      id = R.id.tvExpireTime;
      TextView tvExpireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireTime == null) {
        break missingId;
      }

      id = R.id.tv_queue;
      TextView tvQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvQueue == null) {
        break missingId;
      }

      id = R.id.userInfoContainer;
      LinearLayout userInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (userInfoContainer == null) {
        break missingId;
      }

      id = R.id.weather;
      MyWeather weather = ViewBindings.findChildViewById(rootView, id);
      if (weather == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as container, so getRoot and container
      // return the same view; a root that is not a RelativeLayout already fails with
      // ClassCastException at the earlier cast.
      return new AtyGameModeChooseBinding((RelativeLayout) rootView, container, mode1, mode2,
          mode3, muv, qrCode, tvDescribe, tvExpireTime, tvQueue, userInfoContainer, weather);
    }
    // Reached only by a break, with id still set to the failed lookup; for example, if weather is
    // absent the message ends with id/weather.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
