package de.syrolio.sendtophone.adapterviews.registration;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.dialogs.RegistrationDialog;
import de.syrolio.sendtophone.model.Registration;

/**
 * Holder for one registration card; clicks act on the registration last passed to setRegistration.
 */
public class RegistrationListViewHolder extends RecyclerView.ViewHolder{
    MainActivity main;
    Registration registration;
    TextView regIdText;
    ImageView regImage;
    TextView lastMessageText;
    ImageButton btn;
    public RegistrationListViewHolder(View view, MainActivity main) {
        super(view);
        this.main = main;
        regImage = (ImageView) view.findViewById(R.id.reg_img);
        lastMessageText = (TextView) view.findViewById(R.id.last_msg);
        regIdText = (TextView) view.findViewById(R.id.reg_id);
        btn = (ImageButton) view.findViewById(R.id.reg_menu);
        setClickListeners(view);
    }
    private void setClickListeners(View view) {

        // Click Listener for regular click on the Conversation Card
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current registration is set before switchEF, so whatever switchEF shows
                // finds it already in place.
                main.setCurrentReg(registration);
                main.switchEF();
            }
        });

        // Click Listener for Long click on the Conversation Card that opens the registration dialog
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Registrations without an id get no dialog. The long click is consumed either way,
                // so lifting the finger does not also open the chat.
                if (registration.getId() != null) {
                    RegistrationDialog dialog = new RegistrationDialog(main, main, registration);
                    dialog.show();
                }
                return true;
            }
        });

        // Click Listener for the menu Item of each Registration Card.
        // this menu item opens the registration dialog
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the long click: the menu button opens the dialog only for
                // registrations that have an id.
                if (registration.getId() != null) {
                    RegistrationDialog dialog = new RegistrationDialog(main, main, registration);
                    dialog.show();
                }
            }
        });
    }

    public void setRegistration(Registration registration) {
        this.registration = registration;
    }
}
