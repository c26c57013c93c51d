/*
 * Binds the aty_login layout, whose RelativeLayout root contains six required child views that
 * bind looks up by id and stores in public final fields. inflate creates the view tree and hands
 * it to bind. bind checks the children in declaration order and throws a NullPointerException
 * naming the first missing id, so a returned binding has every field set.
 */
package com.bellabex.kuyueyundongtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bellabex.kuyueyundongtv.R;
import com.noober.background.view.BLTextView;

public final class AtyLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BLTextView agreement;

  @NonNull
  public final LinearLayout agreementContainer;

  @NonNull
  public final BLTextView changeLogin;

  @NonNull
  public final BLTextView policy;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final LinearLayout qrCodeContainer;

  /**
   * Private, so instances exist only after bind has found all six children.
   */
  private AtyLoginBinding(@NonNull RelativeLayout rootView, @NonNull BLTextView agreement,
      @NonNull LinearLayout agreementContainer, @NonNull BLTextView changeLogin,
      @NonNull BLTextView policy, @NonNull ImageView qrCode,
      @NonNull LinearLayout qrCodeContainer) {
    this.rootView = rootView;
    this.agreement = agreement;
    this.agreementContainer = agreementContainer;
    this.changeLogin = changeLogin;
    this.policy = policy;
    this.qrCode = qrCode;
    this.qrCodeContainer = qrCodeContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root layout params from parent;
    // addView below runs only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.aty_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtyLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each id is stored before its lookup so the error path after the block can name whichever
      // view was missing.
      id = R.id.agreement;
      BLTextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      id = R.id.agreementContainer;
      LinearLayout agreementContainer = ViewBindings.findChildViewById(rootView, id);
      if (agreementContainer == null) {
        break missingId;
      }

      id = R.id.changeLogin;
      BLTextView changeLogin = ViewBindings.findChildViewById(rootView, id);
      if (changeLogin == null) {
        break missingId;
      }

      id = R.id.policy;
      BLTextView policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qrCodeContainer;
      LinearLayout qrCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeContainer == null) {
        break missingId;
      }

      // Casting rootView requires the layout root to be a RelativeLayout; otherwise this throws
      // ClassCastException.
      return new AtyLoginBinding((RelativeLayout) rootView, agreement, agreementContainer,
          changeLogin, policy, qrCode, qrCodeContainer);
    }
    // For example, if policy is missing, id still holds R.id.policy and the message ends with
    // id/policy.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
