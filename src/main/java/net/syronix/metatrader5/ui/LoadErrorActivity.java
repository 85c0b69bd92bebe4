/*
 * Shows a load failure to the user, then ends the whole app process. onCreate fills the label with
 * LoadError's message. The OK button flushes the journal and finishes the activity, and the copy
 * button puts the label text on the clipboard. onDestroy then kills the process from a background
 * thread.
 */
package net.syronix.metatrader5.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.LoadError;
import unnamed.PeriodFormatter;

public class LoadErrorActivity extends Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_error);
        
        TextView label = (TextView)findViewById(R.id.label);
        CharSequence message = LoadError.getLoadError();
        if (label != null) {
            // A null or empty message falls back to the device-not-supported text, so the label is
            // never left blank.
            if (TextUtils.isEmpty(message)) {
                label.setText(R.string.device_not_supported);
            } else {
                label.setText(message);
            }
        }

        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            // Flushed before finish because onDestroy kills the process, and journal entries not
            // yet written would be lost.
            Journal.flush();
            finish();
        } else if (id == R.id.button_copy) {
            TextView label = (TextView)findViewById(R.id.label);
            // Reads the label as currently shown, so the copy includes the fallback text when that
            // was used.
            PeriodFormatter.copyToClipboard(this, label.getText().toString());
            Toast toast = Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // terminate the whole process once the activity is gone
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Running the kill on a new thread lets onDestroy return before the process ends;
                // an interrupt only skips the 1 ms wait.
                try { Thread.sleep(1); } catch (InterruptedException e) { /* continue anyway */ }
                Process.killProcess(Process.myPid());
            }
        });
        thread.start();
    }
}
