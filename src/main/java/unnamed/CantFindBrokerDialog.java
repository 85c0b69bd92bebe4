package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import net.syronix.metatrader5np.R;

public class CantFindBrokerDialog extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cant_find_brocker);
        builder.setMessage(R.string.ask_brocker_for_support);
        builder.setPositiveButton("Ok", null);
        builder.setCancelable(true);
        return builder.create();
    }
}
