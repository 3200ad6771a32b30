/*
 * Callback reporting an on/off toggle as a boolean, or a no-argument reset.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface ToggleCallback {
    void onToggle(boolean isOn);
    void onReset();
}
