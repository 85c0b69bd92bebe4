/*
 * Single-method sink that receives each link parameter as a key and value.
 */
package unnamed;

/**
 * The parameters of a link being built, as a LinkParamProvider adds them.
 */
public interface ParamsBuilder {
    void put(String key, String value);
}
