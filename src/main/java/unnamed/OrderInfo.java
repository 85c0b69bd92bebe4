/*
 * Immutable value holding a name and a list of LogEventDropped entries, tagged 1 and 2 for
 * protobuf encoding. Instances are made through Builder, which starts with an empty name and an
 * empty list. build wraps the current list in an unmodifiable view, so the list given to the
 * builder still backs the result.
 */
package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.firebase.encoders.proto.Protobuf;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OrderInfo {

  private static final OrderInfo EMPTY = builder().build();

  private final String name;

  private final List<LogEventDropped> items;

  /** Constructs a new builder for {@link OrderInfo} instance */
  public static Builder builder() {
    return new Builder();
  }

  OrderInfo(String name, List<LogEventDropped> items) {
    this.name = name;
    this.items = items;
  }

  @Protobuf(tag = 1)
  public String getName() {
    return name;
  }

  @Protobuf(tag = 2)
  public List<LogEventDropped> getItems() {
    return items;
  }

  /** Builder for {@link OrderInfo}. */
  public static final class Builder {
    private String name;
    private List<LogEventDropped> items;

    Builder() {
      name = "";
      items = new ArrayList<>();
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setItems(List<LogEventDropped> items) {
      this.items = items;
      return this;
    }

    public OrderInfo build() {
      return new OrderInfo(name, Collections.unmodifiableList(items));
    }
  }
}
