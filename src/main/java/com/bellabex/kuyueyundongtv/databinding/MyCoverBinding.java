/*
 * Gives typed access to the my_cover layout: a RelativeLayout root holding three ImageViews, a
 * plain View and a TextView. A caller inflates the layout or passes an existing root to bind. bind
 * resolves the five IDs in order, then builds an immutable holder exposing them as public fields.
 * If any ID is absent, binding fails with a NullPointerException naming the first one missing.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;

public final class MyCoverBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * Typed as a plain View, so callers get only base View methods on it unless they cast.
   */
  @NonNull
  public final View mask;

  @NonNull
  public final ImageView recommend;

  @NonNull
  public final ImageView stroke;

  @NonNull
  public final TextView title;

  private MyCoverBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull View mask, @NonNull ImageView recommend, @NonNull ImageView stroke,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.mask = mask;
    this.recommend = recommend;
    this.stroke = stroke;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters during inflation. The view is added by hand
    // below, and that step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.my_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyCoverBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image, mask, recommend, stroke, title, with id updated before each. For
    // instance, with image and mask present but recommend missing, the exception names recommend
    // and stroke and title are skipped.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, R.id.mask);
      if (mask == null) {
        break missingId;
      }

      id = R.id.recommend;
      ImageView recommend = ViewBindings.findChildViewById(rootView, R.id.recommend);
      if (recommend == null) {
        break missingId;
      }

      id = R.id.stroke;
      ImageView stroke = ViewBindings.findChildViewById(rootView, R.id.stroke);
      if (stroke == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout. A root of another type fails here with
      // ClassCastException even when all five children were found.
      return new MyCoverBinding((RelativeLayout) rootView, image, mask, recommend, stroke, title);
    }
    // getResourceName expands the stored ID into its package-qualified name, giving a message that
    // points at the exact layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
