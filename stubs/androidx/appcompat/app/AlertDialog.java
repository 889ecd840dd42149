// Stand-in for appcompat's AlertDialog: shows the custom title, else icon and title, then the list.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Dialog {
  public final AlertController mAlert = new AlertController(this);

  public AlertDialog(Context context, int themeResId) {
    super(context, resolveDialogTheme(context, themeResId));
  }

  public static int resolveDialogTheme(Context context, int themeResId) {
    if (themeResId != 0) {
      return themeResId;
    }
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
    return value.resourceId;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only the title or icon and the list are laid out here. Appcompat's AlertDialog instead
    // inflates its full alert layout through installContent().
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    if (mAlert.mCustomTitleView != null) {
      layout.addView(mAlert.mCustomTitleView);
    } else {
      layout.addView(mAlert.mIconView = new ImageView(getContext()));
      layout.addView(mAlert.mTitleView = new TextView(getContext()));
      mAlert.mIconView.setImageDrawable(mAlert.mIcon);
      mAlert.mTitleView.setText(mAlert.mTitle);
    }
    if (mAlert.mListView != null) {
      mAlert.mListView.setAdapter(mAlert.mAdapter);
      if (mAlert.mCheckedItem > -1) {
        mAlert.mListView.setItemChecked(mAlert.mCheckedItem, true);
      }
      layout.addView(mAlert.mListView);
    }
    setContentView(layout);
  }
}
