/*
 * Callback for an action on the view at a position, plus a no-argument completion.
 */
package cc.seltavik.com.chefchili.callbacks;

import android.view.View;

public interface ItemActionCallback {
    void onItemAction(View view, int position);
    void onDone();
}
