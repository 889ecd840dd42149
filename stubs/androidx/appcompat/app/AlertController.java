// Stand-in for appcompat's AlertController: what DeltaDecoder.create() sets and AlertDialog shows.
package androidx.appcompat.app;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.R;

public class AlertController {
  public final Dialog mDialog;
  public View mCustomTitleView;
  public CharSequence mTitle;
  public TextView mTitleView;
  public Drawable mIcon;
  public ImageView mIconView;
  /**
   * These three layouts are fixed here. Appcompat reads them from the dialog theme's attributes.
   */
  public int mListLayout = R.layout.select_dialog;
  public int mListItemLayout = android.R.layout.select_dialog_item;
  public int mSingleChoiceItemLayout = android.R.layout.select_dialog_singlechoice;
  public ListAdapter mAdapter;
  public int mCheckedItem = -1;
  public ListView mListView;

  public AlertController(Dialog dialog) {
    mDialog = dialog;
  }
}
