/*
 * Holds typed references to the dialog_create_room layout: a LinearLayout root, four BLTextViews
 * named tvCode1 to tvCode4, and one named tvGo. The inflate overloads inflate the layout and hand
 * the root to bind. bind finds the five children in order and throws for the first one that is
 * missing.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLTextView;

public final class DialogCreateRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
   * The constructor is private and only stores references that bind has already checked for null.
   */
  private DialogCreateRoomBinding(@NonNull LinearLayout rootView, @NonNull BLTextView tvCode1,
      @NonNull BLTextView tvCode2, @NonNull BLTextView tvCode3, @NonNull BLTextView tvCode4,
      @NonNull BLTextView tvGo) {
    this.rootView = rootView;
    this.tvCode1 = tvCode1;
    this.tvCode2 = tvCode2;
    this.tvCode3 = tvCode3;
    this.tvCode4 = tvCode4;
    this.tvGo = tvGo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. A true attachToParent requires a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_create_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateRoomBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block by break skips the return and reaches the throw below. id still
    // holds the id that failed.
    missingId: {
      id = R.id.tv_code1;
      // The order of the lookups matters for the error: if both tv_code2 and tv_go are absent,
      // only tv_code2 is reported.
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

      // This line is reached only when all five lookups succeeded. The root must be a LinearLayout
      // for the cast.
      return new DialogCreateRoomBinding((LinearLayout) rootView, tvCode1, tvCode2, tvCode3, tvCode4,
          tvGo);
    }
    // The numeric id is turned into its resource name, so the message identifies which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
