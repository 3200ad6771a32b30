/*
 * Single-method callback reporting a click on a view at a position.
 */
package cc.seltavik.com.chefchili.callbacks;

import android.view.View;

public interface ItemClickCallback {
    void onItemClick(View view, int position);
}
