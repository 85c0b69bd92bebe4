/*
 * Shares the picture of a chat being created across its screens; getImage exposes it as read-only
 * LiveData.
 */
package net.syronix.channels;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * What the screens of a new group or channel share: its picture (none until one is chosen).
 */
public class ChatCreateViewModel extends ViewModel {
    private final MutableLiveData<Bitmap> image = new MutableLiveData<>();

    public LiveData<Bitmap> getImage() {
        return image;
    }
}
