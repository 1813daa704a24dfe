/*
 * Fills a title-less dialog with read-only details of one registration: the computer name, the
 * connected phone, the number of entries, the registration time and whether it is premium. Label
 * texts come from the activity's resources and are joined to the values with a single space. The
 * constructor shows the dialog, and OK closes it.
 */
package de.syrolio.sendtophone.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Registration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegistrationDetailsDialog extends Dialog {

    private TextView amountMsg;
    private TextView regSince;
    private Button ok;
    private TextView phoneName;
    private TextView isPremium;
    private TextView boundWith;

    public RegistrationDetailsDialog(Context context, MainActivity mainActivity, Registration mRegistration) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_details_dialog);

        phoneName = (TextView) findViewById(R.id.phone_name);
        boundWith = (TextView) findViewById(R.id.bound_with);
        amountMsg = (TextView) findViewById(R.id.amount_msg);
        regSince = (TextView) findViewById(R.id.reg_since);
        isPremium = (TextView) findViewById(R.id.is_premium);
        ok = (Button) findViewById(R.id.phone_details_ok);

        // Labels are read from the activity's resources and prefixed to each value.
        String regDateTxt = mainActivity.getResources().getString(R.string.reg_date);
        String msgAmountTxt = mainActivity.getResources().getString(R.string.total_msg);
        String connectedWithTxt = mainActivity.getResources().getString(R.string.connected_with);

        // Registration date is stored in seconds
        Date regDate = new Date(Long.parseLong(mRegistration.getDate()) * 1000);

        // The computer name is the dialog's heading. The phone name goes in the "connected with"
        // line below it.
        phoneName.setText(mRegistration.getComputerName());
        boundWith.setText(connectedWithTxt + " " + mRegistration.getPhoneName());
        // The count shown is the size of the registration's entry list, so an empty list shows "0"
        // followed by the label.
        amountMsg.setText(mRegistration.getEntries().size() + " " + msgAmountTxt);
        // The date is first turned from seconds to milliseconds, so a stored "60" becomes 60000 ms
        // before formatting. The pattern uses a day/month/two-digit-year order with a 24-hour
        // clock, and the locale is fixed to German whatever the device setting is.
        regSince.setText(regDateTxt + " " + new SimpleDateFormat("dd/MM/yy HH:mm", Locale.GERMAN).format(regDate));
        // Both branches build the same premium label and differ only in appending the yes or no
        // string.
        if (mRegistration.isPremium()) {
            isPremium.setText(mainActivity.getResources().getString(R.string.premium) + " " + mainActivity.getResources().getString(R.string.yes));
        } else {
            isPremium.setText(mainActivity.getResources().getString(R.string.premium) + " " + mainActivity.getResources().getString(R.string.no));
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }

}
