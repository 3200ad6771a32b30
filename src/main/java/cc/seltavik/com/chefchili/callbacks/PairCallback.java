package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports the end of a sign-in started by BaseActivity.showLoginDialog: onSuccess when the user is
 * signed in, onError when the sign-in failed.
 */
public interface PairCallback {
    void onSuccess();
    void onError();
}
