/*
 * Script function object named "internal.remoteConfig" that exposes a "getValue" member backed by
 * the given config source; calling the object itself yields UNDEFINED.
 */
package unnamed;

import java.util.List;

public final class RemoteConfigModule extends ScriptFunction {
   private final RemoteConfigSource config;

   public RemoteConfigModule(String appId, RemoteConfigSource config) {
      super("internal.remoteConfig");
      this.config = config;
      // The member receives the config directly, so lookups go through it rather than through this
      // module.
      this.members.put("getValue", new RemoteConfigGetValue(this, "getValue", config));
   }

   @Override
   public final ScriptValue call(ScriptContext evaluator, List params) {
      return ScriptValue.UNDEFINED;
   }
}
