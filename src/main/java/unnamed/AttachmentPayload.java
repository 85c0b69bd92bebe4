/*
 * Immutable AutoValue pair of a payload byte array and the PayloadItem entries describing it,
 * built through builder(); build() fails unless both setters were called with non-null values.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AttachmentPayload {
  public static Builder builder() {
    return new AutoValue_AttachmentPayload.Builder();
  }

  public abstract Iterable<PayloadItem> getItems();
  public abstract byte[] getPayload();

  @AutoValue.Builder
  public abstract static class Builder {
    public abstract AttachmentPayload build();

    public abstract Builder setItems(final Iterable<PayloadItem> items);
    public abstract Builder setPayload(final byte[] payload);
  }
}
