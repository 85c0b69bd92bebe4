/*
 * Builds ComponentSpec entries for VersionInfo. providerFor wraps an instance made from fixed
 * strings. contextProvider declares a required Context and makes the instance only when its
 * factory runs.
 */
package unnamed;

import android.content.Context;

public class ProviderFactory {

    public static ComponentSpec<?> providerFor(String tag, String tokenId) {
        VersionInfo instance = VersionInfo.create(tag, tokenId);
        return ComponentSpec.ofInstance(instance, VersionInfo.class);
    }

    public static ComponentSpec<?> contextProvider(String tag, Extractor<Context> extractor) {
        return
            ComponentSpec.builder(VersionInfo.class)
                .add(Requirement.required(Context.class))
                .factory(container -> createFromContext(tag, extractor, container))
                .build();
    }

    private static VersionInfo createFromContext(
        String tag,
        Extractor extractor,
        InstanceSource componentContainer) {

        // The Context comes from the container, which can supply it because contextProvider
        // declares Context as required.
        final Context context = componentContainer.get(Context.class);
        return VersionInfo.create(tag, extractor.extract(context));
    }

    public interface Extractor<T> {
        String extract(T input);
    }
}
