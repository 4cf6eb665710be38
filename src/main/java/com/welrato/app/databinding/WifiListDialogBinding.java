/*
 * Binds the wifi_list_dialog layout: an avatar, a title, a join button, a password row with its
 * toggle and input, a loading icon and a list view, plus a header and a tip that may be absent.
 * inflate hands the new root to bind. bind looks the children up in a fixed order and stops at the
 * first missing required one, throwing with its resource name. The two optional lookups just store
 * null.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class WifiListDialogBinding implements ViewBinding {
  /**
   * Typed as plain View, so unlike the toolbar bindings the root is stored without any cast and
   * may be of any view class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView avatarIcon;

  @NonNull
  public final TextView configNetworkTitle;

  /**
   * This is null when the layout in use has no header, so callers must check it before use.
   */
  @Nullable
  public final RelativeLayout header;

  @NonNull
  public final TextView joinButton;

  @NonNull
  public final LinearLayout passwordInputContainer;

  @NonNull
  public final ImageView passwordToggle;

  @Nullable
  public final TextView tip;

  /**
   * Kept as a plain View, so the binding does not fix the concrete widget type of the list.
   */
  @NonNull
  public final View wifiListView;

  @NonNull
  public final ImageView wifiLoadingIcon;

  @NonNull
  public final EditText wifiPasswordInput;

  private WifiListDialogBinding(@NonNull View rootView, @NonNull ImageView avatarIcon,
      @NonNull TextView configNetworkTitle, @Nullable RelativeLayout header,
      @NonNull TextView joinButton, @NonNull LinearLayout passwordInputContainer,
      @NonNull ImageView passwordToggle, @Nullable TextView tip, @NonNull View wifiListView,
      @NonNull ImageView wifiLoadingIcon, @NonNull EditText wifiPasswordInput) {
    this.rootView = rootView;
    this.avatarIcon = avatarIcon;
    this.configNetworkTitle = configNetworkTitle;
    this.header = header;
    this.joinButton = joinButton;
    this.passwordInputContainer = passwordInputContainer;
    this.passwordToggle = passwordToggle;
    this.tip = tip;
    this.wifiListView = wifiListView;
    this.wifiLoadingIcon = wifiLoadingIcon;
    this.wifiPasswordInput = wifiPasswordInput;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the layout root itself is returned;
    // attachToParent then adds it and needs a non-null parent.
    View root = inflater.inflate(R.layout.wifi_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiListDialogBinding bind(@NonNull View rootView) {
    int id;
    // Required lookups break out of this block on null, leaving id on the missing view for the
    // message below.
    missingId: {
      id = R.id.avatar_icon;
      ImageView avatarIcon = ViewBindings.findChildViewById(rootView, id);
      if (avatarIcon == null) {
        break missingId;
      }

      id = R.id.config_network_title;
      TextView configNetworkTitle = ViewBindings.findChildViewById(rootView, id);
      if (configNetworkTitle == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      id = R.id.header;
      // There is no null check here; the next lookup overwrites id before any break, so an error
      // message never names header.
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);

      id = R.id.join_button;
      TextView joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.password_input_container;
      LinearLayout passwordInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputContainer == null) {
        break missingId;
      }

      id = R.id.password_toggle;
      ImageView passwordToggle = ViewBindings.findChildViewById(rootView, id);
      if (passwordToggle == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants
      id = R.id.tip;
      // Same unchecked pattern as header: a missing tip becomes a null field, and the following
      // lookup resets id.
      TextView tip = ViewBindings.findChildViewById(rootView, id);

      id = R.id.wifi_list_view;
      View wifiListView = ViewBindings.findChildViewById(rootView, id);
      if (wifiListView == null) {
        break missingId;
      }

      id = R.id.wifi_loading_icon;
      ImageView wifiLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiLoadingIcon == null) {
        break missingId;
      }

      id = R.id.wifi_password_input;
      EditText wifiPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (wifiPasswordInput == null) {
        break missingId;
      }

      // Reached only when all eight required children were found; header and tip pass through as
      // found or as null.
      return new WifiListDialogBinding(rootView, avatarIcon, configNetworkTitle, header, joinButton,
          passwordInputContainer, passwordToggle, tip, wifiListView, wifiLoadingIcon,
          wifiPasswordInput);
    }
    // Turns the numeric id into its package:type/name resource string for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
