/*
 * Single-method interface that fills a ShareDialog's dependencies when called.
 */
package unnamed;

/**
 * The component's part that injects the share dialog.
 */
public interface ShareDialogInjector {
    void injectShareDialog(ShareDialog dialog);
}
