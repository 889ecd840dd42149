// Stand-in for appcompat's AlertController.RecycleListView: the root of res/layout/select_dialog.xml.
package androidx.appcompat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AlertController$RecycleListView extends ListView {
  public AlertController$RecycleListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
