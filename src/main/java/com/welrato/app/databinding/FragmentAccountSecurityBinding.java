/*
 * Gives typed access to the account-security layout: a RelativeLayout root with a background
 * ImageView and a RecyclerView. inflate creates the view tree from the layout resource and hands
 * it to bind. bind finds both children by ID in a fixed order and builds an immutable holder, or
 * throws naming the first ID it could not find.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class FragmentAccountSecurityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentAccountSecurityBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater for layout params only. The root is attached separately
    // below, and only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSecurityBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order, backgroundImage first and then recyclerView. If both are missing,
    // the error reports only backgroundImage, because the first break exits before recyclerView is
    // tried.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed; getRoot then returns it
      // already typed, so callers need no cast of their own.
      return new FragmentAccountSecurityBinding((RelativeLayout) rootView, backgroundImage,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
