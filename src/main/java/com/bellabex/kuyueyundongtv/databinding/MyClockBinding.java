/*
 * Binds the my_clock layout, a RelativeLayout root with three TextView children for date, time and
 * week. Both inflate overloads hand the new tree to bind, which requires all three IDs and stores
 * the found views in final fields. Code that updates the clock reads these fields, so each holder
 * stays tied to the tree it was bound to.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;

public final class MyClockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView week;

  private MyClockBinding(@NonNull RelativeLayout rootView, @NonNull TextView date,
      @NonNull TextView time, @NonNull TextView week) {
    this.rootView = rootView;
    this.date = date;
    this.time = time;
    this.week = week;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyClockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and attached below only on request. That request needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.my_clock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyClockBinding bind(@NonNull View rootView) {
    int id;
    // The order date, time, week decides which name is reported when more than one is missing.
    // With time and week both absent, the exception names time, because the block is left at the
    // first miss.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, R.id.date);
      if (date == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, R.id.time);
      if (time == null) {
        break missingId;
      }

      id = R.id.week;
      TextView week = ViewBindings.findChildViewById(rootView, R.id.week);
      if (week == null) {
        break missingId;
      }

      // A holder exists only when all three views resolved. The cast assumes a RelativeLayout root
      // and throws ClassCastException otherwise.
      return new MyClockBinding((RelativeLayout) rootView, date, time, week);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
