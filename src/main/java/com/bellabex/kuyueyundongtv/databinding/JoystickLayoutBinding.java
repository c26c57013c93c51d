/*
 * Holds typed references to the joystick_layout views: twelve Buttons, a LinearLayout and a
 * StickView under a RelativeLayout root. inflate creates the view tree and bind walks the fourteen
 * child IDs in a fixed order, returning a holder only when every one is found. The fields are
 * final and set once in the private constructor, so a holder always reflects the tree it was bound
 * to. A missing child stops binding with a NullPointerException naming the first ID not found.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.bellabex.kuyueyundongtv.view.StickView;

public final class JoystickLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnA;

  @NonNull
  public final Button btnB;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnKeyboardA;

  @NonNull
  public final Button btnKeyboardD;

  @NonNull
  public final Button btnKeyboardS;

  @NonNull
  public final Button btnKeyboardW;

  @NonNull
  public final Button btnMouseLeft;

  @NonNull
  public final Button btnMouseRight;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnX;

  @NonNull
  public final Button btnY;

  @NonNull
  public final LinearLayout idGamepadButtonLayout;

  @NonNull
  public final StickView stickLeft;

  /**
   * Parameters follow the same order as the lookups in bind and the argument list passed to this
   * constructor. Inserting a view means keeping the fields, the parameters and that call in
   * matching order, since several neighbouring parameters share the Button type and a swap would
   * still compile.
   */
  private JoystickLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button btnA,
      @NonNull Button btnB, @NonNull Button btnBack, @NonNull Button btnKeyboardA,
      @NonNull Button btnKeyboardD, @NonNull Button btnKeyboardS, @NonNull Button btnKeyboardW,
      @NonNull Button btnMouseLeft, @NonNull Button btnMouseRight, @NonNull Button btnStart,
      @NonNull Button btnX, @NonNull Button btnY, @NonNull LinearLayout idGamepadButtonLayout,
      @NonNull StickView stickLeft) {
    this.rootView = rootView;
    this.btnA = btnA;
    this.btnB = btnB;
    this.btnBack = btnBack;
    this.btnKeyboardA = btnKeyboardA;
    this.btnKeyboardD = btnKeyboardD;
    this.btnKeyboardS = btnKeyboardS;
    this.btnKeyboardW = btnKeyboardW;
    this.btnMouseLeft = btnMouseLeft;
    this.btnMouseRight = btnMouseRight;
    this.btnStart = btnStart;
    this.btnX = btnX;
    this.btnY = btnY;
    this.idGamepadButtonLayout = idGamepadButtonLayout;
    this.stickLeft = stickLeft;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoystickLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoystickLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, using parent only for layout parameters. When attachToParent
    // is true, parent must be non-null or addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.joystick_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoystickLayoutBinding bind(@NonNull View rootView) {
    int id;
    // All fourteen lookups share one labelled block. Each assigns id before searching, so the
    // first miss breaks out with id naming that view. For example, if btn_a through btn_keyboard_s
    // resolve but btn_keyboard_w does not, the message names btn_keyboard_w and the remaining
    // seven IDs are never searched.
    missingId: {
      id = R.id.btn_a;
      Button btnA = ViewBindings.findChildViewById(rootView, R.id.btn_a);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.btn_b;
      Button btnB = ViewBindings.findChildViewById(rootView, R.id.btn_b);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, R.id.btn_back);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_a;
      Button btnKeyboardA = ViewBindings.findChildViewById(rootView, R.id.btn_keyboard_a);
      if (btnKeyboardA == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_d;
      Button btnKeyboardD = ViewBindings.findChildViewById(rootView, R.id.btn_keyboard_d);
      if (btnKeyboardD == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_s;
      Button btnKeyboardS = ViewBindings.findChildViewById(rootView, R.id.btn_keyboard_s);
      if (btnKeyboardS == null) {
        break missingId;
      }

      id = R.id.btn_keyboard_w;
      Button btnKeyboardW = ViewBindings.findChildViewById(rootView, R.id.btn_keyboard_w);
      if (btnKeyboardW == null) {
        break missingId;
      }

      id = R.id.btn_mouse_left;
      Button btnMouseLeft = ViewBindings.findChildViewById(rootView, R.id.btn_mouse_left);
      if (btnMouseLeft == null) {
        break missingId;
      }

      id = R.id.btn_mouse_right;
      Button btnMouseRight = ViewBindings.findChildViewById(rootView, R.id.btn_mouse_right);
      if (btnMouseRight == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, R.id.btn_start);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_x;
      Button btnX = ViewBindings.findChildViewById(rootView, R.id.btn_x);
      if (btnX == null) {
        break missingId;
      }

      id = R.id.btn_y;
      Button btnY = ViewBindings.findChildViewById(rootView, R.id.btn_y);
      if (btnY == null) {
        break missingId;
      }

      // The container is looked up by its own ID like any other child; the search covers views
      // below the root, not the root itself.
      id = R.id.id_gamepad_button_layout;
      LinearLayout idGamepadButtonLayout = ViewBindings.findChildViewById(rootView,
          R.id.id_gamepad_button_layout);
      if (idGamepadButtonLayout == null) {
        break missingId;
      }

      // stick_left is the last required view, so a holder is returned only after it, and every
      // lookup before it, has succeeded.
      id = R.id.stick_left;
      StickView stickLeft = ViewBindings.findChildViewById(rootView, R.id.stick_left);
      if (stickLeft == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout assumes the layout's root type. Another root type
      // passed to bind throws ClassCastException here rather than reporting a missing view.
      return new JoystickLayoutBinding((RelativeLayout) rootView, btnA, btnB, btnBack, btnKeyboardA,
          btnKeyboardD, btnKeyboardS, btnKeyboardW, btnMouseLeft, btnMouseRight, btnStart, btnX,
          btnY, idGamepadButtonLayout, stickLeft);
    }
    // Only reached by breaking out of the block. id then holds the first unresolved ID, and
    // getResourceName turns it into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
