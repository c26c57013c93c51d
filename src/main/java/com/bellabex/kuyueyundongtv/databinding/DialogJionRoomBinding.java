/*
 * Holds typed references to the dialog_jion_room layout: a BLLinearLayout root, a MyKeyboard, and
 * five BLTextViews named tvCode1 to tvCode4 and tvGo. Both inflate overloads inflate that layout
 * and pass the root to bind. bind resolves the six children in order. It either builds the holder
 * or throws for the first id it cannot find.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.bellabex.kuyueyundongtv.widget.MyKeyboard;
import com.noober.background.view.BLLinearLayout;
import com.noober.background.view.BLTextView;

public final class DialogJionRoomBinding implements ViewBinding {
  @NonNull
  private final BLLinearLayout rootView;

  @NonNull
  public final MyKeyboard keyboard;

  @NonNull
  public final BLTextView tvCode1;

  @NonNull
  public final BLTextView tvCode2;

  @NonNull
  public final BLTextView tvCode3;

  @NonNull
  public final BLTextView tvCode4;

  @NonNull
  public final BLTextView tvGo;

  /**
   * The constructor is private and is reached only after bind has found all six children.
   */
  private DialogJionRoomBinding(@NonNull BLLinearLayout rootView, @NonNull MyKeyboard keyboard,
      @NonNull BLTextView tvCode1, @NonNull BLTextView tvCode2, @NonNull BLTextView tvCode3,
      @NonNull BLTextView tvCode4, @NonNull BLTextView tvGo) {
    this.rootView = rootView;
    this.keyboard = keyboard;
    this.tvCode1 = tvCode1;
    this.tvCode2 = tvCode2;
    this.tvCode3 = tvCode3;
    this.tvCode4 = tvCode4;
    this.tvGo = tvGo;
  }

  @Override
  @NonNull
  public BLLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJionRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload uses no parent, so the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJionRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params at this point. It must be non-null when attachToParent is
    // true, because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_jion_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJionRoomBinding bind(@NonNull View rootView) {
    // id always names the most recent lookup, so the throw below reports the view that failed.
    int id;
    missingId: {
      id = R.id.keyboard;
      // keyboard is looked up first. If it is missing, the message names keyboard even when the
      // code views are absent too. The generic assignment throws ClassCastException if the view
      // with this id is not a MyKeyboard.
      MyKeyboard keyboard = ViewBindings.findChildViewById(rootView, id);
      if (keyboard == null) {
        break missingId;
      }

      id = R.id.tv_code1;
      BLTextView tvCode1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCode1 == null) {
        break missingId;
      }

      id = R.id.tv_code2;
      BLTextView tvCode2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCode2 == null) {
        break missingId;
      }

      id = R.id.tv_code3;
      BLTextView tvCode3 = ViewBindings.findChildViewById(rootView, id);
      if (tvCode3 == null) {
        break missingId;
      }

      id = R.id.tv_code4;
      BLTextView tvCode4 = ViewBindings.findChildViewById(rootView, id);
      if (tvCode4 == null) {
        break missingId;
      }

      id = R.id.tv_go;
      BLTextView tvGo = ViewBindings.findChildViewById(rootView, id);
      if (tvGo == null) {
        break missingId;
      }

      // This line is reached only when all six lookups returned non-null. The root must be a
      // BLLinearLayout, or the cast fails.
      return new DialogJionRoomBinding((BLLinearLayout) rootView, keyboard, tvCode1, tvCode2,
          tvCode3, tvCode4, tvGo);
    }
    // getResourceName gives the readable package:type/name of the missing id, for example ending
    // in id/tv_go.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
