/*
 * Gives typed access to the views of the toolbar_with_general layout, whose root is itself a
 * Toolbar. Both inflate overloads produce a root view and pass it to bind. bind finds each
 * required child by id and either builds the binding or throws, naming the first missing view.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class ToolbarWithGeneralBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarWithGeneralBinding(@NonNull Toolbar rootView, @NonNull ImageView backButton,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarWithGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarWithGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that the layout root, not the parent, is returned;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.toolbar_with_general, parent, false);
    if (attachToParent) {
      // A non-null parent is needed whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarWithGeneralBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so after a break it still holds the id of the view that was
    // not found.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root doubles as the toolbar field, so toolbar and getRoot return the same object; a
      // root that is not a Toolbar fails this cast.
      Toolbar toolbar = (Toolbar) rootView;

      return new ToolbarWithGeneralBinding((Toolbar) rootView, backButton, titleTextView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
