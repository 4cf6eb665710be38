/*
 * Gives typed access to the home-screen layout: a ConstraintLayout root with two images,
 * containers and text labels for connected and disconnected devices, and a search button. inflate
 * builds the tree from the layout resource and hands it to bind. bind resolves seven children by
 * ID in a fixed sequence and builds the holder once all seven are present. If any lookup fails, it
 * stops at that point and throws, naming that ID.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field comes from R.id.background_image in this layout, which is not the same resource ID
   * as the backgroundImage used by other layouts.
   */
  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ImageView centerCircleImage;

  /**
   * Typed as LinearLayout, so the view with connected_device_container must be a LinearLayout in
   * the layout file, or the generic lookup fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout connectedDeviceContainer;

  @NonNull
  public final TextView connectedDevicesText;

  @NonNull
  public final LinearLayout disconnectedDeviceContainer;

  @NonNull
  public final TextView disconnectedDevicesText;

  @NonNull
  public final Button searchDeviceButton;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ImageView centerCircleImage,
      @NonNull LinearLayout connectedDeviceContainer, @NonNull TextView connectedDevicesText,
      @NonNull LinearLayout disconnectedDeviceContainer,
      @NonNull TextView disconnectedDevicesText, @NonNull Button searchDeviceButton) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.centerCircleImage = centerCircleImage;
    this.connectedDeviceContainer = connectedDeviceContainer;
    this.connectedDevicesText = connectedDevicesText;
    this.disconnectedDeviceContainer = disconnectedDeviceContainer;
    this.disconnectedDevicesText = disconnectedDevicesText;
    this.searchDeviceButton = searchDeviceButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Attachment happens next, and
    // only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups share one id variable. Whenever a result is null, the break leaves id on
    // that view's ID, so the thrown message points at the first absent view, for example
    // search_device_button if only the button is missing.
    missingId: {
      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.center_circle_image;
      ImageView centerCircleImage = ViewBindings.findChildViewById(rootView, id);
      if (centerCircleImage == null) {
        break missingId;
      }

      id = R.id.connected_device_container;
      LinearLayout connectedDeviceContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectedDeviceContainer == null) {
        break missingId;
      }

      id = R.id.connected_devices_text;
      TextView connectedDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (connectedDevicesText == null) {
        break missingId;
      }

      id = R.id.disconnected_device_container;
      LinearLayout disconnectedDeviceContainer = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedDeviceContainer == null) {
        break missingId;
      }

      id = R.id.disconnected_devices_text;
      TextView disconnectedDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedDevicesText == null) {
        break missingId;
      }

      // This is the last required child; once it is found, every constructor argument is non-null.
      id = R.id.search_device_button;
      Button searchDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (searchDeviceButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here even though all children were found.
      return new FragmentHomeBinding((ConstraintLayout) rootView, backgroundImage, centerCircleImage,
          connectedDeviceContainer, connectedDevicesText, disconnectedDeviceContainer,
          disconnectedDevicesText, searchDeviceButton);
    }
    // Converts the failing numeric ID into its package:type/entry name so that the exception shows
    // which layout view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
