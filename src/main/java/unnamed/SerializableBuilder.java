package unnamed;

public abstract class SerializableBuilder {
    /**
     * One serializer is built once, when the class loads, and is shared by every call.
     */
    private static final Serializer serializer = Serializer.builder().configureWith(EncoderConfig.CONFIG).build();

    private SerializableBuilder() {
    }

    /** Serializes the object into a byte array */
    public static byte[] serialize(Object object) {
        return serializer.encode(object);
    }

    public abstract Schema createSchema();
}
