/*
 * An AsyncTask that reads the display density from the given Resources and passes it to
 * ChartRenderer off the main thread.
 */
package unnamed;

import android.content.res.Resources;
import android.os.AsyncTask;

import net.syronix.metatrader5.terminal.ChartRenderer;

/**
 * Hands the screen density to the chart renderer in the background once the terminal is up.
 */
public class ResourcesLoadTask extends AsyncTask<Void, Void, Void> {
    private final Resources resources;

    public ResourcesLoadTask(Resources resources) {
        this.resources = resources;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A null Resources skips the call, so the renderer keeps whatever density it had.
        if (resources != null)
            ChartRenderer.setDensity(resources.getDisplayMetrics().density);
        return null;
    }
}
