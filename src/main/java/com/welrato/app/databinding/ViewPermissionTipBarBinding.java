/*
 * Binds the view_permission_tip_bar layout, a FrameLayout root holding a single required text
 * view. inflate builds the root and passes it to bind, which resolves that text view or throws
 * with its resource name.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class ViewPermissionTipBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView permissionTipText;

  private ViewPermissionTipBarBinding(@NonNull FrameLayout rootView,
      @NonNull TextView permissionTipText) {
    this.rootView = rootView;
    this.permissionTipText = permissionTipText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPermissionTipBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPermissionTipBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned detached and is attached by hand only if asked, so bind always gets the
    // layout root.
    View root = inflater.inflate(R.layout.view_permission_tip_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPermissionTipBarBinding bind(@NonNull View rootView) {
    int id;
    // With one required child, the block has a single exit by break, so on failure id always names
    // permission_tip_text.
    missingId: {
      id = R.id.permission_tip_text;
      TextView permissionTipText = ViewBindings.findChildViewById(rootView, id);
      if (permissionTipText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so binding a root of another type throws
      // ClassCastException.
      return new ViewPermissionTipBarBinding((FrameLayout) rootView, permissionTipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
