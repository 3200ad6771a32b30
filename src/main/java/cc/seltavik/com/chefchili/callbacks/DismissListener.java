/*
 * Receives a dialog's dismissal; LanguageSelectionDialog forwards its own onDismiss here when a
 * listener is set.
 */
package cc.seltavik.com.chefchili.callbacks;

import android.content.DialogInterface;

public interface DismissListener {
    void onDismiss(DialogInterface dialog);
}
