/*
 * Shows message attachments as RecyclerView rows, each bound by AttachmentViewHolder. Binding
 * first asks the repository for a preview image; a row without one is cleared and made
 * unclickable. Otherwise the row shows the full image from imageCache if it is cached. If not, it
 * shows the preview with its formatted file size, blurred on Android S and later while imageCache
 * has no entry for it, and requests the full image at once when settings.isEnabled(). A click on a
 * row whose full image is cached shows that image and notifies clickListener; a click on an
 * uncached image row starts a load and shows the progress bar.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.MessageAttachment;

public class AttachmentAdapter extends BaseListAdapter<MessageAttachment,
        AttachmentAdapter.AttachmentViewHolder>
{
    private ClickListener<MessageAttachment> clickListener;
    private final ChatRepository repository;
    private final VideoLoader settings;
    private final UserProvider imageCache;

    public AttachmentAdapter(final ChatRepository repository, final VideoLoader settings,
                             final UserProvider cache) {
        this.repository = repository;
        this.settings = settings;
        this.imageCache = cache;
    }

    @Override
    protected int getItemLayoutId(final int position) {
        return LayoutRes.M;
    }

    @Override
    protected boolean areContentsTheSame(final MessageAttachment one, final MessageAttachment two) {
        // A null file name on the first item never matches, so such items always count as changed
        // and are rebound; size and name must both match.
        final var hasSameFileName = one.getFileName() != null
                &&  one.getFileName().equals(two.getFileName());

        return one.getFileSize() == two.getFileSize() && hasSameFileName;
    }

    @Override
    protected boolean areItemsTheSame(final MessageAttachment one, final MessageAttachment two) {
        // Identity is the attachment id alone, so a renamed or resized attachment with the same id
        // is updated in place rather than replaced.
        return one.getId() == two.getId();
    }

    /**
     * Linear scan that returns the position of the first non-null item with the given id. It
     * returns -1 when the list is null, empty or has no match.
     */
    public int indexOfId(final long value) {
        final var items = getItems();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); ++i) {
                final var item = items.get(i);

                if (item != null && item.getId() == value) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected void bindViewHolder(final AttachmentViewHolder vh, final MessageAttachment value) {
        vh.bind(value);
    }

    @Override
    protected AttachmentViewHolder createViewHolder(final View view, final int viewType) {
        return new AttachmentViewHolder(view);
    }

    public AttachmentAdapter setClickListener(final ClickListener<MessageAttachment> listener) {
        // Returns the adapter for chaining. A null listener is allowed: clicks then still swap in
        // a cached image, and long clicks are not consumed.
        clickListener = listener;
        return this;
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView sizeText;
        private final ProgressBar progress;

        public AttachmentViewHolder(final View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.G2);
            sizeText = view.findViewById(ViewIds.C0);
            progress = view.findViewById(ViewIds.I1);
        }

        private void onItemClick(final MessageAttachment attachment, final View view) {
            // There are three outcomes. A cached full image is shown with the overlays hidden, and
            // only then is the listener told. An uncached image is loaded with the progress bar
            // shown and no listener call. An uncached non-image does nothing.
            final var image = imageCache.get(attachment.getId());

            if (image != null) {
                progress.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                thumbnail.setImageBitmap(image.getBitmap());

                if (clickListener != null) {
                    clickListener.onClick(attachment);
                }
            } else if (attachment.isImage()) {
                imageCache.load(attachment);
                sizeText.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
        }

        private boolean onItemLongClick(final MessageAttachment attachment, final View view) {
            if (clickListener != null) {
                clickListener.onLongClick(attachment);
            }

            // The long press is consumed only when a listener exists, so otherwise the system
            // handles it as unhandled.
            return clickListener != null;
        }

        /**
         * When the repository has no image, returns after hiding progress, clearing the holder's
         * thumbnail, text and listeners.
         */
        public void bind(final MessageAttachment attachment) {
            // Holders are reused, so a progress bar left visible by an earlier click on another
            // attachment is hidden before anything else.
            progress.setVisibility(View.GONE);

            final var image = repository.getAttachmentImage(attachment);
            if (image == null) {
                thumbnail.setImageBitmap(null);
                sizeText.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
                return;
            }

            final var drawable = imageCache.get(attachment.getId());
            final var hasImage = drawable != null && attachment.isImage();
            // This is the cached full bitmap when this is an image with a cache entry, otherwise
            // the repository's preview bitmap, which may be null.
            var bitmap = hasImage ? drawable.getBitmap()
                : (image.bitmap == null ? null : image.bitmap);

            // Only a preview is downscaled, and only when automatic loading is off and it is wider
            // than 300. The bounds passed are 300 wide by the preview's own height.
            if (!hasImage && !settings.isEnabled()
                    && bitmap != null && image.width > 300) {
                bitmap = BitmapScaler.fitInside(bitmap, 300, image.height);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // The blur radius is 15 in both directions, with mirrored edges. It is explicitly
                // cleared when a cached entry exists, so a reused row does not keep a blur from
                // its previous attachment.
                final var blur = RenderEffect.createBlurEffect(15.0f, 15.0f, Shader.TileMode.MIRROR);
                thumbnail.setRenderEffect(drawable == null ? blur : null);
            }

            thumbnail.setImageBitmap(bitmap);
            // The size label shows only alongside a preview, for example "1.2 MB" as formatted for
            // the device locale.
            sizeText.setVisibility(hasImage ? View.GONE : View.VISIBLE);
            if (!hasImage) {
                final var size = Formatter.formatShortFileSize(itemView.getContext(), attachment.getFileSize());
                sizeText.setText(size);
            }

            // With automatic loading on, the full image is requested during bind and the size
            // label is hidden again, even though it was just filled in.
            if (!hasImage && settings.isEnabled()) {
                imageCache.load(attachment);
                sizeText.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind and capture this attachment, so a recycled row
            // never reports a previous item.
            itemView.setOnClickListener(view -> onItemClick(attachment, view));
            itemView.setOnLongClickListener(view -> onItemLongClick(attachment, view));
        }
    }
}
