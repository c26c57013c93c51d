/*
 * Holds typed references to the views of the aty_settings layout, whose root is a FrameLayout.
 * Both inflate overloads inflate that layout and pass the root to bind. bind looks up seven
 * required children by id, in order. It then either builds the holder or throws for the first id
 * that is absent.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLRelativeLayout;
import com.noober.background.view.BLTextView;

public final class AtySettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BLRelativeLayout check;

  @NonNull
  public final RelativeLayout logoutContainer;

  @NonNull
  public final BLTextView playMore;

  @NonNull
  public final BLTextView playNoMore;

  @NonNull
  public final LinearLayout settingsContainer;

  @NonNull
  public final BLTextView tvLogout;

  @NonNull
  public final TextView tvVersion;

  /**
   * The constructor is private, so a holder exists only after bind has found all seven views.
   */
  private AtySettingsBinding(@NonNull FrameLayout rootView, @NonNull BLRelativeLayout check,
      @NonNull RelativeLayout logoutContainer, @NonNull BLTextView playMore,
      @NonNull BLTextView playNoMore, @NonNull LinearLayout settingsContainer,
      @NonNull BLTextView tvLogout, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.check = check;
    this.logoutContainer = logoutContainer;
    this.playMore = playMore;
    this.playNoMore = playNoMore;
    this.settingsContainer = settingsContainer;
    this.tvLogout = tvLogout;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload uses no parent and no attachment; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. If attachToParent is true, parent must be
    // non-null, because addView is then called on it directly.
    View root = inflater.inflate(R.layout.aty_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtySettingsBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it still identifies the view that failed.
    int id;
    missingId: {
      id = R.id.check;
      // The lookups run from check through tvVersion. If, say, play_more is absent, the exception
      // names play_more, and settings_container, tv_logout and tv_version are not examined.
      BLRelativeLayout check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.logout_container;
      RelativeLayout logoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoutContainer == null) {
        break missingId;
      }

      id = R.id.play_more;
      BLTextView playMore = ViewBindings.findChildViewById(rootView, id);
      if (playMore == null) {
        break missingId;
      }

      id = R.id.play_no_more;
      BLTextView playNoMore = ViewBindings.findChildViewById(rootView, id);
      if (playNoMore == null) {
        break missingId;
      }

      id = R.id.settings_container;
      LinearLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      BLTextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout; any other root type throws
      // ClassCastException instead of the missing-view exception.
      return new AtySettingsBinding((FrameLayout) rootView, check, logoutContainer, playMore,
          playNoMore, settingsContainer, tvLogout, tvVersion);
    }
    // This line is reached only through a break. The resource name makes the exception message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
