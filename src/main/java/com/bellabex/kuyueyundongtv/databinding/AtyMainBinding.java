/*
 * Holds typed references to the views of the aty_main layout, so callers can reach them without
 * repeated lookups. Callers either use one of the two inflate overloads, which both end in bind,
 * or pass an already inflated root straight to bind. bind resolves each required child by id in a
 * fixed order. It then either builds the holder or throws an exception that names the first id it
 * could not find. Every field is final and is set once in the private constructor, so a holder
 * never exists with a missing view.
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
import com.bellabex.kuyueyundongtv.widget.MyCover;
import com.bellabex.kuyueyundongtv.widget.MyWeather;
import com.noober.background.view.BLTextView;

public final class AtyMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final MyCover game1;

  @NonNull
  public final MyCover game2;

  @NonNull
  public final MyCover game3;

  @NonNull
  public final MyCover game4;

  @NonNull
  public final MyCover game5;

  @NonNull
  public final View mask;

  @NonNull
  public final MainUpView muv;

  @NonNull
  public final TextView tvDays;

  @NonNull
  public final TextView tvExpireTime;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvQueue;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final BLTextView tvSettings;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvVictory;

  @NonNull
  public final LinearLayout userInfoContainer;

  @NonNull
  public final MyWeather weather;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * every argument is non-null; the constructor only stores the references.
   */
  private AtyMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout container, @NonNull MyCover game1, @NonNull MyCover game2,
      @NonNull MyCover game3, @NonNull MyCover game4, @NonNull MyCover game5, @NonNull View mask,
      @NonNull MainUpView muv, @NonNull TextView tvDays, @NonNull TextView tvExpireTime,
      @NonNull TextView tvName, @NonNull TextView tvQueue, @NonNull TextView tvScore,
      @NonNull BLTextView tvSettings, @NonNull TextView tvTip, @NonNull TextView tvVictory,
      @NonNull LinearLayout userInfoContainer, @NonNull MyWeather weather) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.container = container;
    this.game1 = game1;
    this.game2 = game2;
    this.game3 = game3;
    this.game4 = game4;
    this.game5 = game5;
    this.mask = mask;
    this.muv = muv;
    this.tvDays = tvDays;
    this.tvExpireTime = tvExpireTime;
    this.tvName = tvName;
    this.tvQueue = tvQueue;
    this.tvScore = tvScore;
    this.tvSettings = tvSettings;
    this.tvTip = tvTip;
    this.tvVictory = tvVictory;
    this.userInfoContainer = userInfoContainer;
    this.weather = weather;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyMainBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout params from a container
    // and is not attached anywhere; the caller must add it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot set to false lets the inflater build layout params that
    // suit parent, while attaching is left to the step below. When attachToParent is true, parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.aty_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyMainBinding bind(@NonNull View rootView) {
    // id always holds the id that was tried most recently. When the labeled block is left early,
    // it therefore names the view that was missing.
    int id;
    // Each break leaves this block and falls through to the throw that follows it. Only reaching
    // the return inside the block means that all lookups succeeded.
    missingId: {
      id = R.id.avatar;
      // findChildViewById searches the views below rootView. The lookups stop at the first miss:
      // if avatar is present but game3 is absent, the exception names game3 and game4 onward are
      // never checked. The result is assigned through an unchecked generic type, so a view of the
      // wrong class throws ClassCastException here.
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      // The root itself becomes container. This cast, like the one in the return below, throws
      // ClassCastException if the layout root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.game1;
      MyCover game1 = ViewBindings.findChildViewById(rootView, id);
      if (game1 == null) {
        break missingId;
      }

      id = R.id.game2;
      MyCover game2 = ViewBindings.findChildViewById(rootView, id);
      if (game2 == null) {
        break missingId;
      }

      id = R.id.game3;
      MyCover game3 = ViewBindings.findChildViewById(rootView, id);
      if (game3 == null) {
        break missingId;
      }

      id = R.id.game4;
      MyCover game4 = ViewBindings.findChildViewById(rootView, id);
      if (game4 == null) {
        break missingId;
      }

      id = R.id.game5;
      MyCover game5 = ViewBindings.findChildViewById(rootView, id);
      if (game5 == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.muv;
      MainUpView muv = ViewBindings.findChildViewById(rootView, id);
      if (muv == null) {
        break missingId;
      }

      id = R.id.tv_days;
      TextView tvDays = ViewBindings.findChildViewById(rootView, id);
      if (tvDays == null) {
        break missingId;
      }

      id = R.id.tv_expire_time;
      TextView tvExpireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireTime == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_queue;
      TextView tvQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvQueue == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = ViewBindings.findChildViewById(rootView, id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_settings;
      BLTextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_victory;
      TextView tvVictory = ViewBindings.findChildViewById(rootView, id);
      if (tvVictory == null) {
        break missingId;
      }

      id = R.id.user_info_container;
      LinearLayout userInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (userInfoContainer == null) {
        break missingId;
      }

      id = R.id.weather;
      MyWeather weather = ViewBindings.findChildViewById(rootView, id);
      if (weather == null) {
        break missingId;
      }

      // This line is reached only when all eighteen lookups returned non-null, so every
      // constructor argument is present.
      return new AtyMainBinding((RelativeLayout) rootView, avatar, container, game1, game2, game3,
          game4, game5, mask, muv, tvDays, tvExpireTime, tvName, tvQueue, tvScore, tvSettings,
          tvTip, tvVictory, userInfoContainer, weather);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view, for example ending in id/tv_score rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
