// Stand-in for appcompat's AlertController.CheckedItemAdapter: an ArrayAdapter of the items.
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * hasStableIds() is false here; appcompat's returns true.
 */
public class AlertController$CheckedItemAdapter extends ArrayAdapter<CharSequence> {
  public AlertController$CheckedItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
    super(context, resource, textViewResourceId, objects);
  }
}
