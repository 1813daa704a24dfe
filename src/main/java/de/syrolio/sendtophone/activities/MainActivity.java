/*
 * Main screen of the app: it starts and binds BackgroundService, then shows either the
 * registration list or the entry view of one registration inside a single fragment container.
 * Registrations are created by scanning a QR code from a computer, and files picked by the user
 * are uploaded to the current registration through the service. While the activity is resumed, the
 * service reports changes as local broadcasts on the MESSENGER action. A Task.Type in each
 * broadcast selects a handler that refreshes the shared values list and whichever fragment is
 * visible. The service must be bound before the scan, upload or send paths run, since they all
 * call backgroundService directly.
 */
package de.syrolio.sendtophone.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.FontsOverride;
import de.syrolio.sendtophone.Globals;
import de.syrolio.sendtophone.PathHelper;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.dialogs.ChangeLanguageDialog;
import de.syrolio.sendtophone.dialogs.FileTooBigDialog;
import de.syrolio.sendtophone.dialogs.MobileWarnerDialog;
import de.syrolio.sendtophone.dialogs.QuitDialog;
import de.syrolio.sendtophone.fragments.EntryFragment;
import de.syrolio.sendtophone.fragments.InfoFragment;
import de.syrolio.sendtophone.fragments.RegistrationFragment;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;
import de.priradex.abcore.fragments.dialogs.about.AboutUsDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Host activity for both list fragments; it receives their callbacks and routes user actions and
 * service events between them and BackgroundService.
 */
public class MainActivity extends AppCompatActivity implements RegistrationFragment.onRegistrationListFragmentInteractionListener, EntryFragment.onEntryListFragmentInteractionListener {

    private static final String TAG = "MainActivityTest";
    private static final String PACKAGE_INSTALLED_ACTION =
            "com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED";

    /**
     * Set when the service connects and cleared on disconnect or quit; every service call in this
     * class dereferences it without a null check.
     */
    BackgroundService backgroundService;
    /**
     * Registration list and entry view fragments, both created anew in onServiceConnected and then
     * swapped in and out of R.id.fragment_container.
     */
    RegistrationFragment rf;
    EntryFragment ef;
    FragmentManager fragmentManager;
    /**
     * Registration that uploads and sends go to; set when a registration arrives or the entry view
     * opens, and defaulted to the first registration in onCreateOptionsMenu.
     */
    Registration currentReg;
    /**
     * Registrations shown by the fragments, taken from the service on connect and again on every
     * broadcast received while bound.
     */
    ArrayList<Registration> values;
    /**
     * Registered in onCreate; the file picker result goes to chooseFile, and the QR scanner result
     * goes to the registration handler.
     */
    ActivityResultLauncher<Intent> chooseFileLauncher;
    ActivityResultLauncher<ScanOptions> scanDeviceLauncher;

    /**
     * Lets code holding this activity start the file picker so that the result lands in
     * chooseFile.
     */
    public ActivityResultLauncher<Intent> getChooseFileLauncher() {
        return chooseFileLauncher;
    }

    /**
     * Lets code holding this activity start the QR scanner with the registration callback from
     * onCreate.
     */
    public ActivityResultLauncher<ScanOptions> getScanDeviceLauncher() {
        return scanDeviceLauncher;
    }

    /**
     * Sets up the UI, requests permissions, and registers the two result launchers, the broadcast
     * receiver and the service connection. The service itself is started and bound later, in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The screen is locked to portrait, so onConfigurationChanged mostly sees changes other
        // than orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        values = new ArrayList<>();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted with id 0 once the user opens the app.
        nm.cancel(0);

        FontsOverride.setDefaultFont(this, "DEFAULT", "segoe.ttf");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragmentManager = getSupportFragmentManager();

        isInFront = true;

        // Request code 42 covers phone state, internet and storage. The request is only made if at
        // least one of the four is missing, and the reply is handled in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted request it.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    42);
        }

        // Activity results must be registered during onCreate, before the activity is started.
        this.chooseFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                if(result.getResultCode() == RESULT_OK) {
                    // Calling onResume here starts and binds the service and registers the
                    // receiver before chooseFile uploads through backgroundService.
                    onResume();
                    chooseFile(result.getData());
                }

            }
        });

        // The scan result is handled on the main looper after a 100 ms delay. A null content (for
        // example a cancelled scan) does nothing.
        this.scanDeviceLauncher = registerForActivityResult(new ScanContract(),
                new ActivityResultCallback<ScanIntentResult>() {
                    @Override
                    public void onActivityResult(ScanIntentResult result) {

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Log.e("NETWORK", "SW");

                                String cont = result.getContents();
                                Log.e("NETWORK", String.valueOf(cont));
                                if (cont != null){

                                    // Valid codes start with the ten-character send2phone prefix;
                                    // any other content only shows a toast.
                                    if(!cont.startsWith("send2phone"))
                                    {
                                        Toast.makeText(MainActivity.this, getResources().getString(R.string.qr_not_valid), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    else
                                    {
                                        // Fields follow the prefix as
                                        // ID&md5&name$premium%connected. For example,
                                        // send2phoneAB12&xyz&PC$true%true gives partnerID AB12,
                                        // md5Value xyz, computerName PC, premium true and
                                        // connected true. The parse needs '&', '$' and '%' present
                                        // in that order.
                                        String partnerID = cont.substring(10, cont.indexOf("&"));
                                        String md5Value =  cont.substring(cont.indexOf("&") + 1, cont.lastIndexOf("&"));
                                        String computerName = cont.substring(cont.lastIndexOf("&") + 1, cont.lastIndexOf("$")) ;
                                        boolean premium = Boolean.valueOf(cont.substring(cont.lastIndexOf("$") + 1,cont.lastIndexOf("%")));
                                        boolean connected = Boolean.valueOf(cont.substring(cont.indexOf("%") + 1));

                                        // The phone's own socket connection and the computer's
                                        // connected flag from the code must both be true, or the
                                        // scan stops with a toast.
                                        if(!backgroundService.isConnected())
                                        {
                                            Toast.makeText(MainActivity.this, getResources().getString(R.string.handy_not_contected), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        if(!connected)
                                        {
                                            Toast.makeText(MainActivity.this, getResources().getString(R.string.pc_not_contected), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        String device_id = Settings.Secure.getString(MainActivity.this.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                                        SharedPreferences prefs = MainActivity.this
                                                .getSharedPreferences(
                                                        "de.syrolio.send2phone", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = prefs.edit();

                                        String ID;
                                        // The first registration with no service ID adopts the
                                        // partner ID as the service ID, sends a REGISTER task at
                                        // once and stores the ID under "ID". The put is only
                                        // written by the apply call further down.
                                        if(backgroundService.ID == null) {

                                            ID = partnerID;

                                            backgroundService.ID = ID;

                                            Log.i("TRIGGER","uiuiui");
                                            Task task = new Task(partnerID, device_id, md5Value, md5Value, device_id, computerName, Build.MODEL, Task.Type.REGISTER, String.valueOf(premium),backgroundService.ID, String.valueOf(System.currentTimeMillis() / 1000), "");

                                            backgroundService.register(task);

                                            edit.putString("ID", ID);
                                        }


                                        // A second REGISTER task is always built. If the service
                                        // ID is not the same object as the task's id, the partner
                                        // ID moves into the message id and the service ID becomes
                                        // the task id.
                                        Task task = new Task(partnerID, device_id, md5Value, md5Value, device_id, computerName, Build.MODEL, Task.Type.REGISTER, String.valueOf(premium),backgroundService.ID, String.valueOf(System.currentTimeMillis() / 1000), "");
                                        if (backgroundService.ID != task.getId())
                                        {
                                            task.setMessageId(partnerID);
                                            task.setId(backgroundService.ID);
                                        }

                                        // The task is serialized with the service's Gson and saved
                                        // under sendRegAfterConnect in the send2phone preferences
                                        // before the socket step runs.
                                        final String srcstring = backgroundService.getGson().toJson(task);

                                        edit.putString("sendRegAfterConnect", srcstring);
                                        edit.apply();
                                        // With the socket closed a new connection is started; with
                                        // it open, the socket's onOpen handler is called directly
                                        // with a null argument.
                                        if (!backgroundService.getWebSocket().getConnection().isOpen()){
                                            backgroundService.connectToSocket();

                                        }
                                        else {

                                        backgroundService.getWebSocket().onOpen(null);
                                        }
                                    }
                                }
                            }
                        }, 100);

                    }
                }
        );

        // Handles service events. Each broadcast carries a Task.Type under "msg", and the matching
        // handler reads its Registration or Entry from the same extras under "reg" or "ent".
        mMessageBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                Log.i("looog3", b.getSerializable("msg").toString());
                final Task.Type taskTyp = (Task.Type) b.getSerializable("msg");

                // Refreshing first means that del_reg, del_msg, msg and rename_reg search the
                // service's latest list.
                if (isBound){// values can only be refreshed while the service is bound
                    values = backgroundService.getValues();
                }

                Log.i("looog", taskTyp.name());

                switch (taskTyp){
                    case REGISTER:
                        reg(b);
                        break;
                    case REGISTER_ERROR:
                        // The toast is posted through runOnUiThread so it is shown on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(MainActivity.this, R.string.already_registered, Toast.LENGTH_LONG).show();
                            }
                        });
                       break;
                    case DELETE_DEVICE:
                        del_reg(b);
                        break;
                    case DELETE_CHAT:
                        del_chat(b);
                        break;
                    case DELETE_MSG:
                        del_msg(b);
                        break;
                    case MESSAGE:
                        msg(b);
                        break;
                    case UPDATE:
                        update(b);
                        break;
                    case RENAME_REG:
                        rename_reg(b);
                        break;
                    case PREMIUM:
                        // Premium changes only rebuild the options menu, which runs
                        // onCreateOptionsMenu again.
                        invalidateOptionsMenu();
                        break;
                }

            }
        };

        // Each connection creates fresh fragment instances and adds the registration list with tag
        // "reg", so the list is the first screen shown once the service is available.
        myConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BackgroundService.ServiceBinder binder = (BackgroundService.ServiceBinder) service;
                backgroundService = binder.getService();


                values = backgroundService.getValues();
                rf = new RegistrationFragment();
                ef = new EntryFragment();

                fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right).add(R.id.fragment_container, rf, "reg").commit();
                Log.i("sss","sssssss " + rf.isAdded());
                // isBound is set last; onResume and the receiver use it to skip restarting the
                // service or reading values before the fragments exist.
                isBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                Log.i("NETWORK", "BBBBBB " + values.size());
                backgroundService = null;
                isBound = false;
            }
        };

        // Request code 41 asks for the camera; when it is granted, onRequestPermissionsResult
        // opens the QR scanner immediately.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.INTERNET

                    },
                    41);

        }

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        manager.getRunningServices(50);
    }

    /**
     * A multi-file pick arrives as ClipData and each item is uploaded in turn. A single pick
     * arrives as the intent's data URI.
     */
    public void chooseFile(Intent data)
    {
        ClipData clipData = data.getClipData();
        if(clipData != null)
        {
            for(int i = 0;i<clipData.getItemCount();i++)
            {
                Uri entryUri = clipData.getItemAt(i).getUri();
                grantUriPermissions(entryUri);
                upload(entryUri);
            }
            return;
        }
        Uri entryUri = data.getData();
        grantUriPermissions(entryUri);
        upload(entryUri);
    }

    /**
     * Grants read and write access on the URI to this package, then tries to keep it across
     * restarts. A provider that refuses persistable access only produces a log line, and the
     * upload still goes ahead.
     */
    public void grantUriPermissions(Uri entryUri )
    {

        int readFlag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        int writeFlag = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        grantUriPermission(this.getPackageName(), entryUri, readFlag);
        grantUriPermission(this.getPackageName(), entryUri, writeFlag);

        int takeFlags = readFlag | writeFlag;
        try {
            getContentResolver().takePersistableUriPermission(entryUri, takeFlags);
            Log.e("ASASAS", "Permission granted");

        } catch (Exception e) {
            Log.e("ASASAS", e.getMessage() );
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the bind creates the service if it is not running; the
     * result arrives in myConnection.
     */
    public void doBindService() {
        Intent intent = new Intent(this, BackgroundService.class);

        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * A new registration is acted on only while the registration list is visible. It is added to
     * the list, the entry view replaces the list on the back stack, and the new registration
     * becomes current.
     */
    private void reg(Bundle b) {
        Log.i("looog","looog");
        if (rf != null && rf.isVisible()){
            rf.addRegistration((Registration)b.getSerializable("reg"));
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.fragment_container, ef, "msg").addToBackStack(null).commit();
            ef.setRegistration((Registration)b.getSerializable("reg"));
            setCurrentReg((Registration)b.getSerializable("reg"));
        }
    }

    /**
     * A registration is matched only when id, computer id and phone id all equal those of the
     * deleted one; every match is removed from values with the iterator.
     */
    private void del_reg(Bundle b) {
        for (Iterator<Registration> it = values.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (((Registration) b.getSerializable("reg")).getId().equals(r.getId()) && ((Registration) b.getSerializable("reg")).getComputer_id().equals(r.getComputer_id()) && ((Registration) b.getSerializable("reg")).getPhone_id().equals(r.getPhone_id())){
                it.remove();
            }

        }

        if (rf != null && rf.isVisible()){
            rf.deleteRegistration((Registration)b.getSerializable("reg"));
        }

        // If the deleted registration was open in the entry view, the list replaces it without a
        // back stack entry, so back does not return to the removed entry view.
        if (ef != null && ef.isVisible()){
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.fragment_container, rf, "reg").commit();
            rf.deleteRegistration((Registration)b.getSerializable("reg"));
        }
    }

    /**
     * Chat deletion only refreshes the list row; nothing happens if the list is not visible.
     */
    private void del_chat(Bundle b) {

        if (rf != null && rf.isVisible()){
            //delete the chat
            rf.deleteChat((Registration)b.getSerializable("reg"));
        }
    }

    /**
     * The entry's sender id is compared with each registration's computer id. The entry is removed
     * from every match by List.remove, which relies on Entry's equals, and the visible fragment is
     * refreshed.
     */
    private void del_msg(Bundle b) {
        for (Registration r : values) {
            if (r.getComputer_id().equals(((Entry)b.getSerializable("ent")).getSenderId())) {

                r.getEntries().remove((Entry)b.getSerializable("ent"));

                if (ef != null && ef.isVisible()){

                    ef.removeEntry((Entry)b.getSerializable("ent"));
                }

                if (rf != null && rf.isVisible()){

                    rf.updateRegistration(r);
                }

            }
        }
    }


    /**
     * Incoming entries are not stored here; the visible entry view appends the entry and the list
     * row for the matching computer is refreshed.
     */
    private void msg(Bundle b) {
        for (Registration r : values) {
            Log.i("wwww", r.getComputer_id() + " " + values.size() + " " + ((Entry)b.getSerializable("ent")).getSenderId());

            if (r.getComputer_id().equals(((Entry)b.getSerializable("ent")).getSenderId())) {
                Log.i("MESSENGER",ef.isAdded() + " " + ef.isDetached() + " " + ef.isRemoving());
                if (ef != null && ef.isVisible()) {
                    ef.addEntry((Entry)b.getSerializable("ent"));
                }
                if (rf != null && rf.isVisible()) {

                    rf.updateRegistration(r);
                }

            }
        }
    }

    /**
     * Progress and state changes of an entry refresh only the entry view's adapter, posted to the
     * UI thread.
     */
    private void update(final Bundle b) {

        if (ef != null && ef.isVisible()){

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ef.updateAdapter((Entry)b.getSerializable("ent"));
                }
            });
        }

    }

    /**
     * Registrations are matched by computer name, not by id, and only the visible list is
     * refreshed.
     */
    private void rename_reg(Bundle b) {
        for (Registration r : values) {

            if (r.getComputerName().equals(((Registration)b.getSerializable("reg")).getComputerName())){

                if (rf != null && rf.isVisible())
                {
                    rf.updateRegistration(r);
                }
            }
        }
    }


    /**
     * Opens the entry view for currentReg and pushes it onto the back stack, so back returns to
     * the list. The commit runs later, so setRegistration is applied to the fragment before its
     * view exists.
     */
    public void switchEF(){

        fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.fragment_container, ef, "msg").addToBackStack(null).commit();
        ef.setRegistration(getCurrentReg());
        Log.i("sss","eeee " + ef.isAdded());
    }

    public void setCurrentReg(Registration r){
        currentReg = r;
    }



    public BackgroundService getBgService() {
        return backgroundService;
    }
    public EntryFragment getEntryFragment() {
        return ef;
    }

    /**
     * Once the service has registrations, the first one becomes the default target, so uploads
     * have a currentReg even before any list item is opened.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (currentReg == null && backgroundService != null && backgroundService.getValues() != null && backgroundService.getValues().size() != 0) {
            setCurrentReg(backgroundService.getValues().get(0));
        }

        getMenuInflater().inflate(R.menu.menu_main_1_7, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            // Home returns from the entry or info view to the list, pushed again onto the back
            // stack. When the list is already showing, the quit dialog opens instead.
            case android.R.id.home:
                getFragmentManager().popBackStack();

                if (rf != null && !rf.isVisible()) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.fragment_container, rf, "reg").addToBackStack(null).commit();
                }
                else {
                    new QuitDialog(this).show();
                }
                return true;
            case R.id.about:

                AboutUsDialogFragment.show(this, R.drawable.header_black, R.drawable.btn_primary_selector, R.color.white);
                return true;
            case R.id.howto:
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right).replace(R.id.fragment_container, new InfoFragment()).addToBackStack(null).commit();

                return true;
            case R.id.mobilewarner:
                new MobileWarnerDialog(this, this).show();
                return true;
            case R.id.settings:

                // The language dialog gets a themed context so that it uses the app's alert dialog
                // style.
                ContextThemeWrapper c = new ContextThemeWrapper(this, R.style.YourAlertDialogTheme);
                new ChangeLanguageDialog(c, this).show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set by the connection callbacks and read in onResume to decide whether the service needs
     * starting.
     */
    private ServiceConnection myConnection;
    boolean isBound;
    /**
     * True from onCreate or onResume until onPause; callers read it through isInFront().
     */
    boolean isInFront;
    /**
     * Tracks registration on LocalBroadcastManager so that onResume and onPause stay paired.
     */
    boolean isReceiverRegistered;
    private BroadcastReceiver mMessageBroadcastReceiver;

    /**
     * Runs on every resume and from the file picker callback. While unbound it starts the service
     * as a foreground service; the bind is then requested on every call.
     */
    @Override
    protected void onResume() {
        Intent serviceIntent = new Intent(getBaseContext(), BackgroundService.class);

        if (! isBound)
        {
            startForegroundService(serviceIntent);
        }
        bindService(serviceIntent, myConnection, Context.BIND_AUTO_CREATE );
        // isReceiverRegistered keeps the receiver from being registered twice. An
        // IllegalArgumentException from registration is ignored.
        if(!isReceiverRegistered) {

            IntentFilter filter = new IntentFilter();
            filter.addAction("MESSENGER");
            try {
                LocalBroadcastManager.getInstance(this).registerReceiver(
                        mMessageBroadcastReceiver, filter);
            } catch (IllegalArgumentException e) {
            }
            isReceiverRegistered = true;
        }
        isInFront = true;
        super.onResume();



        Log.e("NETWORK", "onResume done");
    }


    /**
     * Unregistering here means service broadcasts are only handled while the activity is in front;
     * events during a pause are picked up through values on the next broadcast or connect.
     */
    @Override
    protected void onPause() {

        if(isReceiverRegistered) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageBroadcastReceiver);
            }catch (IllegalArgumentException e){}
            isReceiverRegistered = false;
        }
        isInFront = false;
        Log.e("NETWORK", "onPause done");
        super.onPause();

    }
    @Override
    public void onRegistrationListFragmentInteractionListener(Registration item) {

    }
    /**
     * Pushes the new configuration into the base context's resources so that later string lookups
     * follow it, and shows the current registration again in the entry view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        if (currentReg != null)
            ef.setRegistration(currentReg);

        invalidateOptionsMenu();

        if (ef != null&& ef.isVisible()) {
            // Detaching and re-attaching rebuilds the visible fragment's view so it picks up the
            // updated resources; in one transaction the two would cancel out.
            fragmentManager.beginTransaction().detach(ef).commitNow();
            fragmentManager.beginTransaction().attach(ef).commitNow();
        }

        if (rf != null&& rf.isVisible()) {
            fragmentManager.beginTransaction().detach(rf).commitNow();
            fragmentManager.beginTransaction().attach(rf).commitNow();
        }
    }

    /**
     * Only the first grant result of each request is checked: the camera for 41, phone state for
     * 42. A denial only sets RESULT_CANCELED on the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 41: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ScanOptions options = new ScanOptions();
                    options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
                    options.setPrompt(getString(R.string.scan_qr));
                    options.setOrientationLocked(false);
                    this.scanDeviceLauncher.launch(options);
                } else {

                    setResult(RESULT_CANCELED);
                }

                return;
            }

            case 42: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    setResult(RESULT_CANCELED);
                }

                return;
            }

        }
    }

    /**
     * Uploads one picked file to currentReg. A file with no known MIME type is stored as
     * Entry.OTHERS, and its target path is the web server path followed by the file name.
     */
    private void upload(Uri inUri)
    {
        String fileName = PathHelper.getFileName(this, inUri);

        String mimeType = PathHelper.getMimeType(this, inUri);

        Log.e("GERRIT", inUri + " " + fileName + " " + mimeType);
        if(mimeType == null)
        {
            mimeType = Entry.OTHERS;
        }
        String targetFile = Globals.getWebServerPath() + fileName;
        // The random UUID links the MESSAGE task and the local Entry, so later service events can
        // refer to the same message.
        String uuid =  UUID.randomUUID().toString();

        Task task = new Task(
                currentReg.getId(),
                currentReg.getPhone_id(),
                currentReg.getComputer_id(),
                currentReg.getComputer_id(),
                currentReg.getPhone_id(),
                currentReg.getComputerName(),
                currentReg.getPhoneName(),
                Task.Type.MESSAGE,
                fileName,
                uuid,
                String.valueOf(System.currentTimeMillis() / 1000),
                targetFile);

        Entry e1 = new Entry(uuid, currentReg.getComputer_id(), fileName, targetFile, inUri ,String.valueOf(System.currentTimeMillis() /1000), true, mimeType, "0");

        long lengthUp = PathHelper.getFileSize(this, e1.getFileUri());
        // Size limits use strict less-than: below 100000000 for premium registrations and below
        // 2000000 otherwise. A free user's 1500000 file is uploaded, while 2000000 opens
        // FileTooBigDialog.
        if ((currentReg.isPremium() && lengthUp < 100000000) || (! currentReg.isPremium() && lengthUp < 2000000 ))
        {
            backgroundService.upload(getBaseContext(), fileName, e1, task);
            e1.setIsLoading(true);
            // The entry is handed on as send_file, so it is recorded through newMessage but not
            // sent again with send, because backgroundService.upload already carries it.
            onListFragmentInteraction(currentReg,e1,task,"send_file");

        }
        else
        {
            new FileTooBigDialog(this,currentReg.isPremium()).show();
        }
    }

    public ArrayList<Registration> getValues() {
        return values;

    }

    /**
     * Closing the activity shuts down the whole app: the service is stopped and the process exits
     * in onQuit.
     */
    @Override
    protected void onDestroy() {

        onQuit(true);
        super.onDestroy();
    }

    public Registration getCurrentReg() {
        return currentReg;
    }

    /**
     * Fragments send messages through here. The entry is marked loading only for send_file when
     * the registration matches in values by id, computer id and phone id. Every action is recorded
     * through newMessage, and all actions except send_file are also sent as a task.
     */
    @Override
    public void onListFragmentInteraction(Registration reg, Entry ent, Task task, String action) {

        // Changes the action of the activity's own launch intent, as returned by getIntent, to
        // ACTION_VIEW.
        Intent intent = getIntent();


        intent.setAction(Intent.ACTION_VIEW);


        for (int i = 0; i < values.size(); i++) {

            if(values.get(i).getId().equals(reg.getId()) && values.get(i).getComputer_id().equals(reg.getComputer_id()) && values.get(i).getPhone_id().equals(reg.getPhone_id())) {

                if (action.equals("send_file")) {

                    ent.setIsLoading(true);
                }
            }
        }

        backgroundService.newMessage(task, true, ent.getFileUri());

        if(!action.equals("send_file")) {
            backgroundService.send(task);
        }
    }

    /**
     * Back from the list asks to quit; from any other fragment it pops the back stack as usual.
     */
    @Override
    public void onBackPressed() {

        if (rf != null && rf.isVisible())
        {
            new QuitDialog(this).show();
        } else {
            super.onBackPressed();
        }
    }


    public interface RegistrationRefreshListener {

        void onRefresh();
    }

    /**
     * With exit true, the package's background processes are killed, the service is unbound and
     * stopped, and the references are dropped. Otherwise only the binding is released. Both paths
     * end in finish and System.exit(0), which terminates the process.
     */
    public void onQuit(boolean exit) {

        ActivityManager mngr = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
        if(exit) {

            mngr.killBackgroundProcesses(getPackageName());
            unbindService(myConnection);
            backgroundService = null;
            myConnection = null;
            stopService(new Intent(this, BackgroundService.class));
        }
        else if(myConnection != null) {
            unbindService(myConnection);
            myConnection = null;
        }

        this.finish();
        System.exit(0);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A touch that starts outside the focused text field clears its focus and hides the keyboard.
     * The event is still passed on, so the touched view reacts as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){

            View view = getCurrentFocus();

            if (view instanceof EditText) {

                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);

                if (!rect.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) {

                    view.clearFocus();
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Lets other code check whether this activity is currently resumed.
     */
    public boolean isInFront() {
        return isInFront;
    }
}
