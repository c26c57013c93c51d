/*
 * Wraps the aty_web layout, whose root is itself a WebView, so bind looks up no children and both
 * fields refer to that one view.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bellabex.kuyueyundongtv.R;

public final class AtyWebBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView content;

  /**
   * The constructor is private, and both arguments are the same WebView when the holder comes from
   * bind.
   */
  private AtyWebBinding(@NonNull WebView rootView, @NonNull WebView content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.aty_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyWebBinding bind(@NonNull View rootView) {
    // bind rejects a null root itself and throws a NullPointerException with the message rootView
    // before any cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // content is the root cast to WebView, so content and getRoot() return the same object. A root
    // of any other type throws ClassCastException here.
    WebView content = (WebView) rootView;

    return new AtyWebBinding((WebView) rootView, content);
  }
}
