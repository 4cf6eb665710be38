/*
 * Gives typed access to the top permission-tip layout, a LinearLayout root holding one TextView.
 * inflate builds the view tree from the layout resource, and bind looks up the single child by ID
 * and either wraps both views or throws when the child is absent.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

/**
 * 顶部权限提示框
 */
public final class DialogPermissionTipTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView permissionTipText;

  private DialogPermissionTipTopBinding(@NonNull LinearLayout rootView,
      @NonNull TextView permissionTipText) {
    this.rootView = rootView;
    this.permissionTipText = permissionTipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionTipTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionTipTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the next step, so passing
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_permission_tip_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionTipTopBinding bind(@NonNull View rootView) {
    int id;
    // With just one required view, the label's break path is taken only when permission_tip_text
    // cannot be found under the root.
    missingId: {
      id = R.id.permission_tip_text;
      TextView permissionTipText = ViewBindings.findChildViewById(rootView, id);
      if (permissionTipText == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogPermissionTipTopBinding((LinearLayout) rootView, permissionTipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
