/*
 * Single-method callback that is handed an AssetPackExtractionService instance.
 */
package unnamed;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public interface ExtractionCallback {
    void onExtractionService(AssetPackExtractionService service);
}
