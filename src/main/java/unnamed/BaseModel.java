package unnamed;

import java.io.Serializable;

/**
 * A model handed between screens in a Bundle.
 */
public abstract class BaseModel implements Serializable {
}
