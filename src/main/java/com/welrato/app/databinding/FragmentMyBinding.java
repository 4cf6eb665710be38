/*
 * Gives typed access to the profile layout, whose root is a SmartRefreshLayout. It wraps an
 * avatar, a background and an icon image, two text lines, and an ExpandableListView. inflate
 * builds the tree from the layout resource and passes it to bind. bind finds six children by ID,
 * and then reuses the root itself as the refresh-layout field. If any child is absent, it throws,
 * naming that child's ID.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentMyBinding implements ViewBinding {
  /**
   * Both this field and swipeRefreshLayoutMy hold the same object, because bind passes the one
   * cast root view for both.
   */
  @NonNull
  private final com.scwang.smart.refresh.layout.SmartRefreshLayout rootView;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ExpandableListView expandableListView;

  @NonNull
  public final TextView firstLineText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView secondLineText;

  /**
   * The refresh container is the root view itself and is not a separate child. It is not found by
   * ID lookup, since that search covers only views beneath the root.
   */
  @NonNull
  public final com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayoutMy;

  private FragmentMyBinding(
      @NonNull com.scwang.smart.refresh.layout.SmartRefreshLayout rootView,
      @NonNull ShapeableImageView avatarImage, @NonNull ImageView backgroundImage,
      @NonNull ExpandableListView expandableListView, @NonNull TextView firstLineText,
      @NonNull ImageView iconImage, @NonNull TextView secondLineText,
      @NonNull com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayoutMy) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.backgroundImage = backgroundImage;
    this.expandableListView = expandableListView;
    this.firstLineText = firstLineText;
    this.iconImage = iconImage;
    this.secondLineText = secondLineText;
    this.swipeRefreshLayoutMy = swipeRefreshLayoutMy;
  }

  @Override
  @NonNull
  public com.scwang.smart.refresh.layout.SmartRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. The root is added below if attachToParent is true,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Requires a ShapeableImageView with this ID; a plain ImageView under that ID would fail the
      // typed assignment with a ClassCastException.
      id = R.id.avatarImage;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      // The lookup runs against this layout's own views, so the match depends on fragment_my
      // declaring backgroundImage; other layouts that use the same ID name do not affect it.
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.expandableListView;
      ExpandableListView expandableListView = ViewBindings.findChildViewById(rootView, id);
      if (expandableListView == null) {
        break missingId;
      }

      id = R.id.firstLineText;
      TextView firstLineText = ViewBindings.findChildViewById(rootView, id);
      if (firstLineText == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.secondLineText;
      TextView secondLineText = ViewBindings.findChildViewById(rootView, id);
      if (secondLineText == null) {
        break missingId;
      }

      // No null check is needed here because the root was supplied by the caller. The cast throws
      // ClassCastException if the root is not a SmartRefreshLayout.
      com.scwang.smart.refresh.layout.SmartRefreshLayout swipeRefreshLayoutMy = (com.scwang.smart.refresh.layout.SmartRefreshLayout) rootView;

      // The same cast root is passed twice, as rootView and as swipeRefreshLayoutMy, so getRoot
      // and the field return one instance.
      return new FragmentMyBinding((com.scwang.smart.refresh.layout.SmartRefreshLayout) rootView, avatarImage,
          backgroundImage, expandableListView, firstLineText, iconImage, secondLineText, swipeRefreshLayoutMy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
