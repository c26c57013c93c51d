/*
 * Wraps the item_mathing_room layout, a RelativeLayout root holding two BLTextView children.
 * inflate, with or without a parent, creates the tree and passes it to bind, which finds tv_room
 * and tv_username by ID and returns a holder whose fields never change. A missing child aborts
 * binding with a NullPointerException naming that child's resource.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLTextView;

public final class ItemMathingRoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BLTextView tvRoom;

  @NonNull
  public final BLTextView tvUsername;

  private ItemMathingRoomBinding(@NonNull RelativeLayout rootView, @NonNull BLTextView tvRoom,
      @NonNull BLTextView tvUsername) {
    this.rootView = rootView;
    this.tvRoom = tvRoom;
    this.tvUsername = tvUsername;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMathingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMathingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false is always passed to the inflater, so the parent only shapes layout
    // parameters. Adding to the parent happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_mathing_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMathingRoomBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before searching, so breaking out at the first miss leaves id
    // pointing at that view. If tv_room is present but tv_username is missing, the message names
    // tv_username.
    missingId: {
      id = R.id.tv_room;
      BLTextView tvRoom = ViewBindings.findChildViewById(rootView, R.id.tv_room);
      if (tvRoom == null) {
        break missingId;
      }

      id = R.id.tv_username;
      BLTextView tvUsername = ViewBindings.findChildViewById(rootView, R.id.tv_username);
      if (tvUsername == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new ItemMathingRoomBinding((RelativeLayout) rootView, tvRoom, tvUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
