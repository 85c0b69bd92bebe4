/*
 * Each constant's position is the value the engine sees, so reordering or inserting one changes
 * what existing calls mean.
 */
package unnamed;

/**
 * Kinds of image the chat engine decodes and stores; the engine receives the ordinal.
 */
public enum ImageType {
    AVATAR,
    ATTACHMENT
}
