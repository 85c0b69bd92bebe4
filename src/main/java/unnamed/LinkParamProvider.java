/*
 * Lets a component add its own parameters to a shared ParamsBuilder.
 */
package unnamed;

/**
 * Adds its parameters to a link being built (UtmLinkTagger).
 */
public interface LinkParamProvider {
    void appendParams(ParamsBuilder builder);
}
