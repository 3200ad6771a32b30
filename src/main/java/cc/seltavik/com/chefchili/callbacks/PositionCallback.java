/*
 * Callback reporting a position that was selected, or the new position after a change.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface PositionCallback {
    void onPositionSelected(int position);
    void onPositionChanged(int newPosition);
}
