/*
 * Creates a Transport for a path and type, converting each value to bytes.
 */
package unnamed;

import com.google.android.datatransport.Transport;

public interface RequestFactory {
   <T> Transport<T> createRequest(String path, Class<T> type, Encoding encoding, Transformer<T, byte[]> converter);
}
