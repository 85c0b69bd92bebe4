/*
 * Holds a chat's image as a Bitmap in live data behind the base class's getter and setter;
 * setImage uses setValue, so it belongs on the main thread.
 */
package net.syronix.channels;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import unnamed.ImageViewModelBase;

public class ChatPropertiesViewModel extends ImageViewModelBase {
  private final MutableLiveData<Bitmap> image = new MutableLiveData<>();

  @Override
  public LiveData<Bitmap> getImage() {
    return image;
  }

  @Override
  public void setImage(Bitmap bitmap) {
    image.setValue(bitmap);
  }
}
