/*
 * Binds the aty_game layout: inflate builds the view tree from the layout resource, and bind looks
 * up twenty required child views by id. Only if every one is found does bind store them in public
 * final fields, so callers can use them without repeated lookups. The root must be a FrameLayout.
 * If any child is missing, bind stops at the first one in lookup order and throws a
 * NullPointerException naming that id, so a partly filled binding is never created.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLTextView;

public final class AtyGameBinding implements ViewBinding {
  /**
   * The inflated layout root, the same object passed to bind; getRoot returns it so an activity
   * can hand it to setContentView.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final Button btnSettingVideo;

  @NonNull
  public final FrameLayout gamepad;

  @NonNull
  public final FrameLayout idContentView;

  @NonNull
  public final TextView idFrequency;

  @NonNull
  public final FrameLayout idGameInfo;

  @NonNull
  public final Button idHide;

  @NonNull
  public final TextView idRtt;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final LinearLayout menuContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressBarLayout;

  @NonNull
  public final TextView progressBarTips;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final BLTextView tvChangeAddress;

  @NonNull
  public final BLTextView tvChangeCamera;

  @NonNull
  public final BLTextView tvChangeCloth;

  @NonNull
  public final BLTextView tvChangeMode;

  @NonNull
  public final TextView tvNode;

  @NonNull
  public final BLTextView tvStart;

  /**
   * Private, so the only caller is bind, after all twenty lookups succeed; that is what keeps the
   * NonNull annotations on the fields true.
   */
  private AtyGameBinding(@NonNull FrameLayout rootView, @NonNull Button btnFinish,
      @NonNull Button btnSettingVideo, @NonNull FrameLayout gamepad,
      @NonNull FrameLayout idContentView, @NonNull TextView idFrequency,
      @NonNull FrameLayout idGameInfo, @NonNull Button idHide, @NonNull TextView idRtt,
      @NonNull LinearLayout llContainer, @NonNull LinearLayout menuContainer,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout progressBarLayout,
      @NonNull TextView progressBarTips, @NonNull LinearLayout progressContainer,
      @NonNull BLTextView tvChangeAddress, @NonNull BLTextView tvChangeCamera,
      @NonNull BLTextView tvChangeCloth, @NonNull BLTextView tvChangeMode, @NonNull TextView tvNode,
      @NonNull BLTextView tvStart) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.btnSettingVideo = btnSettingVideo;
    this.gamepad = gamepad;
    this.idContentView = idContentView;
    this.idFrequency = idFrequency;
    this.idGameInfo = idGameInfo;
    this.idHide = idHide;
    this.idRtt = idRtt;
    this.llContainer = llContainer;
    this.menuContainer = menuContainer;
    this.progressBar = progressBar;
    this.progressBarLayout = progressBarLayout;
    this.progressBarTips = progressBarTips;
    this.progressContainer = progressContainer;
    this.tvChangeAddress = tvChangeAddress;
    this.tvChangeCamera = tvChangeCamera;
    this.tvChangeCloth = tvChangeCloth;
    this.tvChangeMode = tvChangeMode;
    this.tvNode = tvNode;
    this.tvStart = tvStart;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyGameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // without adding it; the add happens next only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.aty_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyGameBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets each failed lookup jump straight to the error code after it; getting
    // through every check means all views were found, and the method returns from inside the
    // block.
    missingId: {
      // id is set before each lookup so that after a break it still holds the id of the view that
      // was not found.
      id = R.id.btnFinish;
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, and returns null when nothing matches; a view of another class under this id
      // fails with ClassCastException on assignment.
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnSettingVideo;
      Button btnSettingVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingVideo == null) {
        break missingId;
      }

      id = R.id.gamepad;
      FrameLayout gamepad = ViewBindings.findChildViewById(rootView, id);
      if (gamepad == null) {
        break missingId;
      }

      id = R.id.id_content_view;
      FrameLayout idContentView = ViewBindings.findChildViewById(rootView, id);
      if (idContentView == null) {
        break missingId;
      }

      id = R.id.id_frequency;
      TextView idFrequency = ViewBindings.findChildViewById(rootView, id);
      if (idFrequency == null) {
        break missingId;
      }

      id = R.id.id_game_info;
      FrameLayout idGameInfo = ViewBindings.findChildViewById(rootView, id);
      if (idGameInfo == null) {
        break missingId;
      }

      id = R.id.id_hide;
      Button idHide = ViewBindings.findChildViewById(rootView, id);
      if (idHide == null) {
        break missingId;
      }

      id = R.id.id_rtt;
      TextView idRtt = ViewBindings.findChildViewById(rootView, id);
      if (idRtt == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.menu_container;
      LinearLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_layout;
      RelativeLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar_tips;
      TextView progressBarTips = ViewBindings.findChildViewById(rootView, id);
      if (progressBarTips == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.tvChangeAddress;
      BLTextView tvChangeAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeAddress == null) {
        break missingId;
      }

      id = R.id.tvChangeCamera;
      BLTextView tvChangeCamera = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeCamera == null) {
        break missingId;
      }

      id = R.id.tvChangeCloth;
      BLTextView tvChangeCloth = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeCloth == null) {
        break missingId;
      }

      id = R.id.tvChangeMode;
      BLTextView tvChangeMode = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeMode == null) {
        break missingId;
      }

      id = R.id.tvNode;
      TextView tvNode = ViewBindings.findChildViewById(rootView, id);
      if (tvNode == null) {
        break missingId;
      }

      id = R.id.tvStart;
      BLTextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new AtyGameBinding((FrameLayout) rootView, btnFinish, btnSettingVideo, gamepad,
          idContentView, idFrequency, idGameInfo, idHide, idRtt, llContainer, menuContainer,
          progressBar, progressBarLayout, progressBarTips, progressContainer, tvChangeAddress,
          tvChangeCamera, tvChangeCloth, tvChangeMode, tvNode, tvStart);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form, so if tvNode were absent the message would end with :id/tvNode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
