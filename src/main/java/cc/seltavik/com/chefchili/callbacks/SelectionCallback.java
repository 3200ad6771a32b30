/*
 * Single-method callback reporting a selection change as a boolean.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface SelectionCallback {
    void onSelectionChanged(boolean isSelected);
}
