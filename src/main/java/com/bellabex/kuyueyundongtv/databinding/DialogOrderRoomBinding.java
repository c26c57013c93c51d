/*
 * Binds the dialog_order_room layout to typed fields: a MyRecyclerView and one BLTextView under a
 * LinearLayout root. inflate builds the view tree and hands it to bind, or a caller passes an
 * existing root straight to bind. bind checks the two IDs in a fixed order and either returns a
 * holder with both views or throws.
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
import com.bellabex.kuyueyundongtv.recycler.MyRecyclerView;
import com.noober.background.view.BLTextView;

public final class DialogOrderRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyRecyclerView content;

  @NonNull
  public final BLTextView tvRefresh;

  private DialogOrderRoomBinding(@NonNull LinearLayout rootView,
      @NonNull MyRecyclerView content, @NonNull BLTextView tvRefresh) {
    this.rootView = rootView;
    this.content = content;
    this.tvRefresh = tvRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOrderRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOrderRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. It is attached below when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_order_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOrderRoomBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order content, then tv_refresh, each writing its ID into id first. The first
    // view that cannot be found decides which name the exception below reports.
    missingId: {
      id = R.id.content;
      MyRecyclerView content = ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.tv_refresh;
      BLTextView tvRefresh = ViewBindings.findChildViewById(rootView, R.id.tv_refresh);
      if (tvRefresh == null) {
        break missingId;
      }

      // The holder is built only after both views are found, which is what makes the NonNull
      // fields hold.
      return new DialogOrderRoomBinding((LinearLayout) rootView, content, tvRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full package:type/entry form, so a missing content view is
    // reported as Missing required view with ID: followed by that qualified name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
