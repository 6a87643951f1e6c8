// Stand-in for BaseDialog of the ldialogs library (not on Maven Central): a platform AlertDialog.
package uk.me.lewisdeane.ldialogs;

import android.app.AlertDialog;
import android.content.Context;

public class BaseDialog extends AlertDialog {

    public enum Alignment { CENTER }

    protected BaseDialog(Context context) {
        super(context);
    }
}
