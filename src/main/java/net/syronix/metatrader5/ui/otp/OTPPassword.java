/*
 * Runs a passcode screen with a digit keypad feeding a PassDots widget; when the dots fill,
 * onFilled advances a small stage machine that updateHeader renders as header and notice text. In
 * authorization mode, a correct code navigates to nav_otp and a wrong one shows an error and
 * vibrates. In change mode, the current code is verified first if one is set, then the new code is
 * entered twice, compared and saved through AccountsBase. The shared state is stage plus the two
 * copied codes firstCode and repeatCode.
 */
package net.syronix.metatrader5.ui.otp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import java.util.Arrays;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5.ui.widgets.PassDots;
import net.syronix.metatrader5np.R;

import unnamed.OtpAccountCheck;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

public class OTPPassword extends BaseToolbarFragment
        implements View.OnClickListener, PassDots.PassDotsListener {

    /**
     * firstCode keeps the current passcode once it passes accountsOTPCheck in change mode; it
     * stays null when no passcode is set, and that null is what gets passed to
     * accountsOTPPassword. repeatCode keeps the first entry of the new passcode until the second
     * entry is compared against it.
     */
    PassDots passDots;
    char[]   firstCode = null;
    char[]   repeatCode = null;

    // 0 - enter current code,
    // 1 - wrong current code,
    // 2 - set new passcode first time,
    // 3 - set new passcode second time (repeat),
    // 4 - passcodes do not match

    int               stage = 0;

    /**
     * Re-derives the starting stage on every start. Change mode with a stored code begins at 0 to
     * verify it, change mode without one jumps to 2 (new code), and authorization mode always
     * begins at 0.
     */
    @Override
    public void onStart() {
        super.onStart();

        resetMainActivity();
        setTitleRes(R.string.otp_title);

        if (new OtpAccountCheck(getArguments()).isChangeMode()) {
            if (AccountsBase.getInstance().accountsOTPIsSet()) {
                stage = 0;
            } else {
                stage = 2;
            }
            setSubtitle(getString(R.string.otp_change_password));
        } else {
            stage = 0;
            setSubtitle(getString(R.string.otp_authorization));
        }
        // Empties the dots so digits typed before the screen was stopped do not count toward the
        // next fill.
        passDots.clear();
        updateHeader();

        setBarColors(R.drawable.accounts_background, R.color.nav_bar_background);
    }

    @Override
    public void onStop() {
        super.onStop();
        applyDefaultBarColors();
    }

    /**
     * All eleven keys share this fragment as their listener, and onClick tells them apart by view
     * id; registering the fill listener is what makes onFilled run at all.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passDots = view.findViewById(R.id.dots);

        view.findViewById(R.id.number_0).setOnClickListener(this);
        view.findViewById(R.id.number_1).setOnClickListener(this);
        view.findViewById(R.id.number_2).setOnClickListener(this);
        view.findViewById(R.id.number_3).setOnClickListener(this);
        view.findViewById(R.id.number_4).setOnClickListener(this);
        view.findViewById(R.id.number_5).setOnClickListener(this);
        view.findViewById(R.id.number_6).setOnClickListener(this);
        view.findViewById(R.id.number_7).setOnClickListener(this);
        view.findViewById(R.id.number_8).setOnClickListener(this);
        view.findViewById(R.id.number_9).setOnClickListener(this);
        view.findViewById(R.id.number_delete).setOnClickListener(this);

        passDots.setOnFilledListener(this);
    }

    /**
     * Does nothing when the view is gone, so it is safe to call from onStart or from fill
     * callbacks. Any stage value outside 0 to 4 leaves the texts unchanged.
     */
    void updateHeader() {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView header = view.findViewById(R.id.header);
        TextView notice = view.findViewById(R.id.notice);

        switch (stage) {
            case 0: // enter current code
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.INVISIBLE);
                header.setText(R.string.otp_enter_code);
                break;
            case 1: // wrong current code
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_enter_code);
                notice.setText(R.string.otp_validation_incorrect);
                break;
            case 2: // set new passcode first time
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_new_code);
                notice.setText(R.string.otp_description);
                break;
            case 3: // set new passcode second time (repeat)
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_repeat_code);
                notice.setText(R.string.otp_description);
                break;
            case 4: // passcodes do not match
                header.setVisibility(View.VISIBLE);
                notice.setVisibility(View.VISIBLE);
                header.setText(R.string.otp_new_code);
                notice.setText(R.string.otp_pass_not_equal);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_password_wide, container, false);
    }

    /**
     * Invoked by PassDots when the code is complete. In change mode, the first fill is taken as
     * the current code only while firstCode is null and a code is stored; every later fill belongs
     * to the new-code steps.
     */
    @Override
    public void onFilled(char[] password) {
        if (password == null) {
            return;
        }

        if (new OtpAccountCheck(getArguments()).isChangeMode()) {
            if (firstCode == null && AccountsBase.getInstance().accountsOTPIsSet()) {
                // enter current passcode
                firstCode = Arrays.copyOf(password, password.length);
                passDots.clear();

                // On a wrong current code, firstCode is reset to null, so the next fill is again
                // treated as the current code rather than as a new one.
                if (!AccountsBase.getInstance().accountsOTPCheck(firstCode)) {
                    firstCode = null;
                    stage = 1;
                    updateHeader();
                } else {
                    stage = 2;
                    updateHeader();
                }
            } else {
                if (repeatCode == null) {
                    // new passcode first time
                    repeatCode = Arrays.copyOf(password, password.length);
                    passDots.clear();
                    stage = 3;
                    updateHeader();
                } else {
                    // new passcode second time, compare with first entering
                    if (Arrays.equals(repeatCode, password)) {
                        // Only a successful save leaves the screen: both OTP destinations are
                        // popped inclusively and nav_otp is opened fresh. If the save returns
                        // false, the screen stays as it is.
                        if (AccountsBase.getInstance().accountsOTPPassword(firstCode, password)) {
                            NavController controller = NavHostFragment.findNavController(this);
                            controller.popBackStack(R.id.nav_otp_password, true);
                            controller.popBackStack(R.id.nav_otp, true);
                            controller.navigate(R.id.nav_otp, null);
                        }
                    } else {
                        // passcodes do not match
                        stage = 4;
                        passDots.clear();
                        repeatCode = null;
                        updateHeader();
                    }
                }
            }
        } else {
            if ((AccountsBase.getInstance().accountsOTPCheck(password))) {
                NavOptions.Builder navOptions = new NavOptions.Builder();
                // Inclusive popUpTo removes this screen from the back stack, so going back from
                // nav_otp does not return to the passcode entry.
                navOptions.setPopUpTo(R.id.nav_otp_password, true);
                NavHostFragment.findNavController(this).navigate(R.id.nav_otp, null, navOptions.build());
            } else {
                passDots.clear();
                passDots.invalidate();
                // A wrong code gets a 100 ms vibration, clearly longer than the 10 ms key tap in
                // onClick.
                stage = 1;
                updateHeader();
                Activity act = getActivity();
                if (act != null) {
                    Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null)
                        v.vibrate(100);
                }
            }
        }
    }

    /**
     * Digit keys append their character and the delete key removes the last one. Every click
     * vibrates for 10 ms even when the widget reports no change, but a redraw is requested only
     * when append or removeLast returned true.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        boolean updated = false;
        switch (v.getId()) {
        case R.id.number_0:
            updated = passDots.append('0');
            break;
        case R.id.number_1:
            updated = passDots.append('1');
            break;
        case R.id.number_2:
            updated = passDots.append('2');
            break;
        case R.id.number_3:
            updated = passDots.append('3');
            break;
        case R.id.number_4:
            updated = passDots.append('4');
            break;
        case R.id.number_5:
            updated = passDots.append('5');
            break;
        case R.id.number_6:
            updated = passDots.append('6');
            break;
        case R.id.number_7:
            updated = passDots.append('7');
            break;
        case R.id.number_8:
            updated = passDots.append('8');
            break;
        case R.id.number_9:
            updated = passDots.append('9');
            break;
        case R.id.number_delete:
            updated = passDots.removeLast();
            break;
        }

        Activity act = getActivity();
        if (act != null) {
            Vibrator v2 = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
            if (v2 != null)
                v2.vibrate(10);
        }
        if (updated)
            passDots.invalidate();
    }
}
