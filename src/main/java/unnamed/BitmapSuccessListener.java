/*
 * Adapts Callback2 for a ChannelAdapter.ViewHolder: a successful result is passed with the holder
 * to the static onBitmapLoaded, and errors go to ErrorReporter.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 把得到的位图交给其所属对象的回调事件监听器。
 */
public final class BitmapSuccessListener implements Callback2 {
    public final net.syronix.channels.ChannelAdapter.ViewHolder owner;

    public BitmapSuccessListener(net.syronix.channels.ChannelAdapter.ViewHolder d) {
        super();
        owner = d;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be a Bitmap or null; any other type throws ClassCastException.
        net.syronix.channels.ChannelAdapter.ViewHolder.onBitmapLoaded(owner,(Bitmap) result);
    }

    @Override
    public void onError(Exception e){
        ErrorReporter.report(this,e);
    }
}
