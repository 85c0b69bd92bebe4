/*
 * Immutable AutoValue value holding a ConfigData with its server, name, message and a Status2 of
 * OK or BAD_CONFIG. Instances come from builder(), which returns the generated builder.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ConfigResult {
    public enum Status2 {
        OK,
        BAD_CONFIG
    }

    public abstract ConfigData getConfig();

    public abstract String getServer();

    public abstract String getName();

    public abstract Status2 getStatus();

    public abstract String getMessage();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract ConfigResult.Builder setServer(String s);

        public abstract Builder setName(String s);

        public abstract Builder setStatus(Status2 status);

        public abstract ConfigResult.Builder setConfig(ConfigData config);

        public abstract ConfigResult.Builder setMessage(String s);

        /**
         * No property is marked nullable, so AutoValue's build throws if any of the five is unset.
         */
        public abstract ConfigResult build();
    }

    public static ConfigResult.Builder builder() {
        return new AutoValue_ConfigResult.Builder();
    }
}
