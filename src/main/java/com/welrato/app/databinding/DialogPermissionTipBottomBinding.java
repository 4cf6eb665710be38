/*
 * Gives typed access to the bottom permission-tip layout: a root LinearLayout with three
 * TextViews. Both inflate overloads build the view tree and pass it to bind, and bind can also be
 * called on a view inflated elsewhere. bind finds each required child by ID, throws if one is
 * absent, and otherwise builds an instance whose fields stay fixed from then on.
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
 * 底部权限提示框
 */
public final class DialogPermissionTipBottomBinding implements ViewBinding {
  /**
   * bind casts the supplied root to LinearLayout, so a layout whose top view is another type fails
   * with ClassCastException, not a missing-ID error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnIknow;

  @NonNull
  public final TextView permissionTipSubtitle;

  @NonNull
  public final TextView permissionTipTitle;

  private DialogPermissionTipBottomBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnIknow, @NonNull TextView permissionTipSubtitle,
      @NonNull TextView permissionTipTitle) {
    this.rootView = rootView;
    this.btnIknow = btnIknow;
    this.permissionTipSubtitle = permissionTipSubtitle;
    this.permissionTipTitle = permissionTipTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionTipBottomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionTipBottomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only so the root gets layout params for that container;
    // attaching happens in the next step, and if attachToParent is true the parent must not be
    // null or addView throws.
    View root = inflater.inflate(R.layout.dialog_permission_tip_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionTipBottomBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block and skips the constructor, while id keeps the
    // last ID tried. For example, if btn_iknow and the subtitle are found but the title is not, id
    // still holds R.id.permission_tip_title when the error is raised.
    missingId: {
      id = R.id.btn_iknow;
      TextView btnIknow = ViewBindings.findChildViewById(rootView, id);
      if (btnIknow == null) {
        break missingId;
      }

      id = R.id.permission_tip_subtitle;
      TextView permissionTipSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTipSubtitle == null) {
        break missingId;
      }

      id = R.id.permission_tip_title;
      TextView permissionTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTipTitle == null) {
        break missingId;
      }

      return new DialogPermissionTipBottomBinding((LinearLayout) rootView, btnIknow,
          permissionTipSubtitle, permissionTipTitle);
    }
    // getResourceName returns the full package:type/entry name, so the exception message
    // identifies the missing view by its name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
