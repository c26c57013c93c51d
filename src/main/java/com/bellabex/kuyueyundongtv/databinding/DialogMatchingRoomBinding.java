/*
 * Holds typed references to the views of the dialog_matching_room layout: a MyRecyclerView and two
 * BLTextView controls under a LinearLayout root. Both inflate overloads end in bind, which looks
 * up each child by ID and builds the holder only when all three are found. getRoot returns the
 * same root that was bound, and that root is the view the caller shows or attaches.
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

public final class DialogMatchingRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MyRecyclerView content;

  @NonNull
  public final BLTextView tvQuickStart;

  @NonNull
  public final BLTextView tvRefresh;

  private DialogMatchingRoomBinding(@NonNull LinearLayout rootView,
      @NonNull MyRecyclerView content, @NonNull BLTextView tvQuickStart,
      @NonNull BLTextView tvRefresh) {
    this.rootView = rootView;
    this.content = content;
    this.tvQuickStart = tvQuickStart;
    this.tvRefresh = tvRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMatchingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMatchingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout parameters without
    // adding the view yet. The view is added by hand below only when asked, so attachToParent true
    // needs a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_matching_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMatchingRoomBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the first null result breaks out with id naming that view.
    // For example, if content is found but tv_quick_start is not, the exception names
    // tv_quick_start and tv_refresh is never searched.
    missingId: {
      id = R.id.content;
      MyRecyclerView content = ViewBindings.findChildViewById(rootView, R.id.content);
      if (content == null) {
        break missingId;
      }

      id = R.id.tv_quick_start;
      BLTextView tvQuickStart = ViewBindings.findChildViewById(rootView, R.id.tv_quick_start);
      if (tvQuickStart == null) {
        break missingId;
      }

      id = R.id.tv_refresh;
      BLTextView tvRefresh = ViewBindings.findChildViewById(rootView, R.id.tv_refresh);
      if (tvRefresh == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root; any other root type fails here with
      // ClassCastException.
      return new DialogMatchingRoomBinding((LinearLayout) rootView, content, tvQuickStart,
          tvRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
