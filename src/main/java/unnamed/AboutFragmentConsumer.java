/*
 * Single-method callback that receives an AboutFragment through accept.
 */
package unnamed;

import net.syronix.metatrader5.ui.about.AboutFragment;

public interface AboutFragmentConsumer {
    void accept(AboutFragment fragment);
}
