/*
 * Runs on the UI thread and asks the manager to reload only while its state is 2, a failed load.
 */
package cc.seltavik.com.chefchili.utils;

class ReloadTask implements Runnable {
    final AdLoadListener listener;

   ReloadTask(AdLoadListener listener){
        this.listener =listener;
    }

    @Override
    public void run() {
        if (listener.manager.getState() == 2) {
            listener.manager.reloadIfNeeded(listener.context);
        }
    }
}
