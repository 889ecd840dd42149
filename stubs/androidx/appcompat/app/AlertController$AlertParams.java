// Stand-in for appcompat's AlertController.AlertParams: the fields that DeltaDecoder.create() reads.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * This class has fields only. Appcompat's AlertParams also has apply(), which fills an
 * AlertController.
 */
public class AlertController$AlertParams {
  public final Context mContext;
  public final LayoutInflater mInflater;
  public View mCustomTitleView;
  public CharSequence mTitle;
  public Drawable mIcon;
  public ListAdapter mAdapter;
  public boolean mIsSingleChoice;
  public int mCheckedItem = -1;
  public DialogInterface.OnClickListener mOnClickListener;
  public DialogInterface.OnKeyListener mOnKeyListener;

  public AlertController$AlertParams(Context context) {
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }
}
