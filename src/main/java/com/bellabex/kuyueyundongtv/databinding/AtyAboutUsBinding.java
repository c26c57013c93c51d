/*
 * Wraps the aty_about_us layout, whose root is a LinearLayout, and keeps no child views, so the
 * binding holds only that root. Both inflate overloads build the view tree and pass it to bind,
 * which wraps it; callers get it back through getRoot.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bellabex.kuyueyundongtv.R;

public final class AtyAboutUsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AtyAboutUsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root take layout params from parent without
    // being added; the add happens on the next line only when asked, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.aty_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyAboutUsBinding bind(@NonNull View rootView) {
    // A root that is not a LinearLayout passes this check but fails the cast below with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AtyAboutUsBinding((LinearLayout) rootView);
  }
}
