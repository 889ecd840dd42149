/*
 * Keeps two untyped fields whose meaning is set by the constructor, and offers several unrelated
 * roles over them. As a set of longs, add, contains and remove work on a growable long[] in
 * history, with distance counting the used slots, and add skips values already present so each
 * value appears once. As a dialog builder, the Context constructor stores alert params and a theme
 * id, and create turns them into an AlertDialog. As an animation spec it takes timing from
 * distance and passes curve queries to history. As an accessibility command it applies a stored
 * state to a bottom sheet.
 */
package org.tukaani.xz.delta;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertController$AlertParams;
import androidx.appcompat.app.AlertController$AlertParams$3;
import androidx.appcompat.app.AlertController$CheckedItemAdapter;
import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.appcompat.app.AlertDialog;
import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;

/**
 * The two fields change meaning with the constructor used. For the long-set methods, history is a
 * long[] and distance is the number of used slots. For create, they are alert params and a theme
 * id. For the animation methods, they are an animation spec and a duration in milliseconds. For
 * perform, they are a BottomSheetBehavior and a target state.
 */
public final class DeltaDecoder implements VectorizedFiniteAnimationSpec, AccessibilityViewCommand {

  // Holds a different object depending on the constructor used (long[], alert params, bottom sheet, ...).
  public Object history;
  public int distance;

  public DeltaDecoder(Context context) {
    // Resolving with 0 gives the theme id kept in distance, which create later passes to the
    // AlertDialog constructor; the wrapper context is resolved again from that id.
    int themeId = AlertDialog.resolveDialogTheme(context, 0);
    this.history =
      new AlertController$AlertParams(
        new ContextThemeWrapper(
          context,
          AlertDialog.resolveDialogTheme(context, themeId)));
    this.distance = themeId;
  }

  /**
   * Requires history to hold a long[], as the (int, Object) constructor can set; a value already
   * present leaves the set unchanged.
   */
  public void add(long l) {
    if (!contains(l)) {
      int count = this.distance;
      long[] values = (long[]) this.history;
      // Grows to at least double the length, or to one slot when the array is empty: length 4 with
      // 4 used grows to 8, and length 0 grows to 1.
      if (count >= values.length) {
        values = Arrays.copyOf(values, Math.max(count + 1, values.length * 2));
        this.history = values;
      }
      values[count] = l;
      if (count >= this.distance) {
        this.distance = count + 1;
      }
    }
  }

  /**
   * Scans only the first distance slots, so stale values that remove leaves past the count are
   * never matched.
   */
  public boolean contains(long l) {
    int count = this.distance;
    for (int index = 0; index < count; index++) {
      if (((long[]) this.history)[index] == l) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads alert params from history and the theme id from distance, so it needs the Context
   * constructor.
   */
  public AlertDialog create() {
    ListAdapter listAdapter;
    AlertController$AlertParams params = (AlertController$AlertParams) this.history;
    AlertDialog alertDialog = new AlertDialog(params.mContext, this.distance);
    View view = params.mCustomTitleView;
    AlertController alert = alertDialog.mAlert;
    // A custom title view replaces both the title text and the icon; neither is applied when it is
    // set.
    if (view != null) {
      alert.mCustomTitleView = view;
    } else {
      CharSequence title = params.mTitle;
      if (title != null) {
        alert.mTitle = title;
        // The title and icon views may not exist yet, so in that case only the controller fields
        // are set.
        TextView textView = alert.mTitleView;
        if (textView != null) {
          textView.setText(title);
        }
      }
      Drawable icon = params.mIcon;
      if (icon != null) {
        alert.mIcon = icon;
        ImageView imageView = alert.mIconView;
        if (imageView != null) {
          imageView.setVisibility(View.VISIBLE);
          alert.mIconView.setImageDrawable(icon);
        }
      }
    }
    // The list view is built only when an adapter was given.
    if (params.mAdapter != null) {
      AlertController$RecycleListView listView =
        (AlertController$RecycleListView)
          params.mInflater.inflate(alert.mListLayout, null);
      int layout =
        params.mIsSingleChoice
          ? alert.mSingleChoiceItemLayout
          : alert.mListItemLayout;
      ListAdapter adapter = params.mAdapter;
      if (adapter == null) {
        listAdapter = new AlertController$CheckedItemAdapter(params.mContext, layout, android.R.id.text1, null);
      } else {
        listAdapter = adapter;
      }
      alert.mAdapter = listAdapter;
      alert.mCheckedItem = params.mCheckedItem;
      // Item clicks are wired only when a click listener exists.
      if (params.mOnClickListener != null) {
        listView.setOnItemClickListener(new AlertController$AlertParams$3(params, alert));
      }
      if (params.mIsSingleChoice) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      }
      alert.mListView = listView;
    }
    // The dialog is always cancelable, including by touching outside, and its cancel and dismiss
    // listeners are always cleared.
    alertDialog.setCancelable(true);
    alertDialog.setCanceledOnTouchOutside(true);
    alertDialog.setOnCancelListener(null);
    alertDialog.setOnDismissListener(null);
    DialogInterface.OnKeyListener keyListener = params.mOnKeyListener;
    if (keyListener != null) {
      alertDialog.setOnKeyListener(keyListener);
    }
    return alertDialog;
  }

  @Override
  public long getDurationNanos(
      AnimationVector initialValue,
      AnimationVector targetValue,
      AnimationVector initialVelocity) {
    // distance is read as milliseconds: 300 gives 300,000,000 nanoseconds.
    return this.distance * 1000000L;
  }

  @Override
  public AnimationVector getValueFromNanos(
      long playTimeNanos,
      AnimationVector initialValue,
      AnimationVector targetValue,
      AnimationVector initialVelocity) {
    // Only the duration comes from distance; values along the curve come from the spec in history.
    return ((VectorizedFiniteAnimationSpec) this.history).getValueFromNanos(
        playTimeNanos,
        initialValue,
        targetValue,
        initialVelocity);
  }

  @Override
  public AnimationVector getVelocityFromNanos(
      long playTimeNanos,
      AnimationVector initialValue,
      AnimationVector targetValue,
      AnimationVector initialVelocity) {
    return ((VectorizedFiniteAnimationSpec) this.history).getVelocityFromNanos(
        playTimeNanos,
        initialValue,
        targetValue,
        initialVelocity);
  }

  /**
   * Moves the bottom sheet in history to the state in distance and always reports success.
   */
  @Override
  public boolean perform(View view, CommandArguments arguments) {
    ((BottomSheetBehavior) this.history).setState(this.distance);
    return true;
  }

  public void remove(long l) {
    int count = this.distance;
    for (int index = 0; index < count; index++) {
      // Only the first match is removed; add keeps values unique, so a set filled by add holds at
      // most one match.
      if (l == ((long[]) this.history)[index]) {
        int last = this.distance - 1;
        // Shifts later slots left by one: [5, 7, 9] with distance 3, removing 7, becomes [5, 9, 9]
        // with distance 2, and the last slot is left stale past the count.
        while (index < last) {
          long[] values = (long[]) this.history;
          int next = index + 1;
          values[index] = values[next];
          index = next;
        }
        this.distance--;
        return;
      }
    }
  }

  /**
   * Leaves history null and distance 0, so the fields for a role must be set before that role is
   * used.
   */
  public DeltaDecoder() {}

  public DeltaDecoder(ConnectionResult history, int distance) {
    // Rejects a null result before storing it.
    Preconditions.checkNotNull(history);
    this.history = history;
    this.distance = distance;
  }

  /**
   * The argument order is count then object, the reverse of the ConnectionResult constructor.
   */
  public DeltaDecoder(int distance, Object history) {
    this.history = history;
    this.distance = distance;
  }
}
