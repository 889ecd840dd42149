// Stand-in for appcompat's alert list click listener: reports the position, then dismisses.
package androidx.appcompat.app;

import android.view.View;
import android.widget.AdapterView;

public class AlertController$AlertParams$3 implements AdapterView.OnItemClickListener {
  private final AlertController$AlertParams params;
  private final AlertController alert;

  public AlertController$AlertParams$3(AlertController$AlertParams params, AlertController alert) {
    this.params = params;
    this.alert = alert;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    params.mOnClickListener.onClick(alert.mDialog, position);
    if (!params.mIsSingleChoice) {
      alert.mDialog.dismiss();
    }
  }
}
