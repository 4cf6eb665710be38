/*
 * Gives typed access to a catalogue-style layout. It holds a search field, a logo, a category list
 * and a product list inside a SmartRefreshLayout root. inflate builds the tree and passes it to
 * bind. bind resolves four children by ID, reuses the root as the refresh-layout field, and throws
 * with the first missing ID if a child is absent.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class FragmentNotifications2Binding implements ViewBinding {
  @NonNull
  private final com.scwang.smart.refresh.layout.SmartRefreshLayout rootView;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final RecyclerView productRecyclerView;

  /**
   * Typed as AppCompatEditText, so the layout's searchEditText must be that class or a subclass,
   * or the lookup throws ClassCastException.
   */
  @NonNull
  public final AppCompatEditText searchEditText;

  /**
   * This field is the root view itself, the same object getRoot returns, not a separately found
   * child.
   */
  @NonNull
  public final com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayout;

  private FragmentNotifications2Binding(
      @NonNull com.scwang.smart.refresh.layout.SmartRefreshLayout rootView,
      @NonNull RecyclerView categoryRecyclerView, @NonNull ImageView logoImageView,
      @NonNull RecyclerView productRecyclerView, @NonNull AppCompatEditText searchEditText,
      @NonNull com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.categoryRecyclerView = categoryRecyclerView;
    this.logoImageView = logoImageView;
    this.productRecyclerView = productRecyclerView;
    this.searchEditText = searchEditText;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public com.scwang.smart.refresh.layout.SmartRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotifications2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotifications2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater only for layout params. Attaching happens afterwards
    // when requested, and then the parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_notifications2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotifications2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in field order, categoryRecyclerView through searchEditText. The first one
      // that returns null decides which ID the exception reports.
      id = R.id.categoryRecyclerView;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.productRecyclerView;
      RecyclerView productRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (productRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      AppCompatEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      // No lookup is needed because the root was passed in. A root of any other type makes this
      // cast throw ClassCastException.
      com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayout = (com.scwang.smart.refresh.layout.SmartRefreshLayout) rootView;

      return new FragmentNotifications2Binding((com.scwang.smart.refresh.layout.SmartRefreshLayout) rootView,
          categoryRecyclerView, logoImageView, productRecyclerView, searchEditText, swipeRefreshLayout);
    }
    // Reached only via a break, when id still holds the first required child ID not found beneath
    // the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
