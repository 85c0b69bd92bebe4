/*
 * Subclasses hold the picked bitmap. Observers watch getImage, and setImage replaces the value
 * they see.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * A view model holding a picked picture, such as a new chat's avatar.
 */
public abstract class ImageViewModelBase extends ViewModel {
    public abstract LiveData<Bitmap> getImage();

    public abstract void setImage(Bitmap bitmap);
}
