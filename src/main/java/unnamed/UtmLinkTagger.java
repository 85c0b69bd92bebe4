/*
 * Adds a utm_link parameter holding the terminal network's link id. When there is no terminal
 * instance or the id is empty, the builder is left unchanged.
 */
package unnamed;

import android.text.TextUtils;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;

public class UtmLinkTagger implements LinkParamProvider {
   @Override
   public void appendParams(ParamsBuilder builder) {
      String networkLinkId = null;
      TerminalNetwork network = Terminal.peekInstance();
      if (network != null) {
         networkLinkId = network.networkLinkId();
      }

      if (!TextUtils.isEmpty(networkLinkId)) {
         builder.put("utm_link", networkLinkId);
      }
   }
}
