/*
 * Shows a confirmation dialog with a message and cancel and OK buttons. OK passes the stored
 * context and word to ReportUtil.reportBug, while cancel only closes the dialog.
 */
package com.fendetec.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fendetec.app.R;
import com.fendetec.app.util.ReportUtil;

public class ReportBugDialog extends AlertDialog {

  private Context mContext;
  private String mWord;

  public ReportBugDialog(Context context, String word) {
    super(context);
    mContext = context;
    mWord = word;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {

    setMessage(mContext.getString(R.string.report_bug));

    setButton(BUTTON_NEGATIVE, mContext.getString(R.string.btn_cancel_dialog),
        new OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
          }
        });

    setButton(BUTTON_POSITIVE, mContext.getString(R.string.btn_ok_dialog),
        new OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            send();
          }
        });

    // Called last because AlertDialog builds its layout from the message and buttons during its
    // own onCreate, so they must be set before this call.
    super.onCreate(savedInstanceState);
  }

  private void send() {
    ReportUtil.reportBug(mContext, mWord);
  }
}
