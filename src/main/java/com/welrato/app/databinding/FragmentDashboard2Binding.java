/*
 * Gives typed access to a scrolling feedback form. It holds a text input with a character-count
 * label, three radio buttons and their group, a submit button, a tab label, a pagination row, and
 * a list of accepted feedback. inflate builds the tree from the layout resource and passes it to
 * bind. bind resolves all ten children by ID one after another and either builds the holder or
 * throws, naming the first ID it could not find. The fields are final, so the holder cannot be
 * repointed at other views after construction.
 */
package com.welrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welrato.app.R;

public final class FragmentDashboard2Binding implements ViewBinding {
  /**
   * Because bind casts the supplied view to ScrollView, the layout's top element must be a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView acceptedFeedbackRecyclerView;

  @NonNull
  public final TextView charCountTextView;

  @NonNull
  public final EditText feedbackEditText;

  @NonNull
  public final LinearLayout paginationLayout;

  @NonNull
  public final RadioButton radioApp;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioOther;

  @NonNull
  public final RadioButton radioProduct;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView tabLatest;

  private FragmentDashboard2Binding(@NonNull ScrollView rootView,
      @NonNull RecyclerView acceptedFeedbackRecyclerView, @NonNull TextView charCountTextView,
      @NonNull EditText feedbackEditText, @NonNull LinearLayout paginationLayout,
      @NonNull RadioButton radioApp, @NonNull RadioGroup radioGroup, @NonNull RadioButton radioOther,
      @NonNull RadioButton radioProduct, @NonNull Button submitButton, @NonNull TextView tabLatest) {
    this.rootView = rootView;
    this.acceptedFeedbackRecyclerView = acceptedFeedbackRecyclerView;
    this.charCountTextView = charCountTextView;
    this.feedbackEditText = feedbackEditText;
    this.paginationLayout = paginationLayout;
    this.radioApp = radioApp;
    this.radioGroup = radioGroup;
    this.radioOther = radioOther;
    this.radioProduct = radioProduct;
    this.submitButton = submitButton;
    this.tabLatest = tabLatest;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboard2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboard2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attaching is done by addView below, so
    // true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dashboard2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboard2Binding bind(@NonNull View rootView) {
    int id;
    // The id variable is overwritten before every lookup, so at a break it holds the ID that
    // failed. For example, if all views up to radioApp exist but radioGroup does not, the loop of
    // checks stops at the sixth lookup and the message names radioGroup.
    missingId: {
      id = R.id.acceptedFeedbackRecyclerView;
      RecyclerView acceptedFeedbackRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (acceptedFeedbackRecyclerView == null) {
        break missingId;
      }

      id = R.id.charCountTextView;
      TextView charCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (charCountTextView == null) {
        break missingId;
      }

      id = R.id.feedbackEditText;
      EditText feedbackEditText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEditText == null) {
        break missingId;
      }

      id = R.id.paginationLayout;
      LinearLayout paginationLayout = ViewBindings.findChildViewById(rootView, id);
      if (paginationLayout == null) {
        break missingId;
      }

      id = R.id.radioApp;
      RadioButton radioApp = ViewBindings.findChildViewById(rootView, id);
      if (radioApp == null) {
        break missingId;
      }

      // The radio buttons and their group are looked up independently under the root. Nothing here
      // checks that the buttons sit inside the group, so their relationship rests entirely on the
      // layout file.
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioOther;
      RadioButton radioOther = ViewBindings.findChildViewById(rootView, id);
      if (radioOther == null) {
        break missingId;
      }

      id = R.id.radioProduct;
      RadioButton radioProduct = ViewBindings.findChildViewById(rootView, id);
      if (radioProduct == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.tabLatest;
      TextView tabLatest = ViewBindings.findChildViewById(rootView, id);
      if (tabLatest == null) {
        break missingId;
      }

      // This point is reached only after all ten lookups succeed, so no field of the returned
      // holder can be null.
      return new FragmentDashboard2Binding((ScrollView) rootView, acceptedFeedbackRecyclerView,
          charCountTextView, feedbackEditText, paginationLayout, radioApp, radioGroup, radioOther,
          radioProduct, submitButton, tabLatest);
    }
    // Reached only through a break, when id names a required view that findChildViewById did not
    // find under the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
