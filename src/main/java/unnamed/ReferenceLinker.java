/*
 * Static helpers that assign a RenderStyle or RenderOptions to a RenderTarget's public fields.
 */
package unnamed;

public final class ReferenceLinker {
    public static void setRenderStyle(RenderTarget renderTarget, RenderStyle renderStyle) {
        renderTarget.renderStyle = renderStyle;
    }

    public static void setRenderOptions(RenderTarget renderTarget, RenderOptions renderOptions) {
        renderTarget.renderOptions = renderOptions;
    }
}
