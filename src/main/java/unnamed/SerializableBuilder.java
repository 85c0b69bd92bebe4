/*
 * Encodes objects to protobuf bytes with one ProtobufEncoder configured from the datatransport
 * encoder config; the private constructor stops instances or subclasses outside this class.
 */
package unnamed;

public abstract class SerializableBuilder {
    /**
     * Built once when the class loads and shared by every serialize call.
     */
    private static final com.google.firebase.encoders.proto.ProtobufEncoder serializer = com.google.firebase.encoders.proto.ProtobufEncoder.builder().configureWith(com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder.CONFIG).build();

    private SerializableBuilder() {
    }

    /** Serializes the object into a byte array */
    public static byte[] serialize(Object object) {
        return serializer.encode(object);
    }

    public abstract com.google.android.datatransport.runtime.firebase.transport.ClientMetrics createSchema();
}
