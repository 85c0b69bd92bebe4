/*
 * Thin wrapper that turns an array into a list via Arrays.asList.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

class ArrayUtils {
   static <T> List<T> asList(T[] items) {
      return Arrays.asList(items);
   }
}
