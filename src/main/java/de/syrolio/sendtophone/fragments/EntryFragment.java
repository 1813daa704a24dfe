/*
 * Shows the message list for one registration and sends typed text, links or shared files to the
 * paired computer. setRegistration has to run before the view is created, because onCreateView
 * builds the adapter from its entry copy and the send helpers read the registration. One button
 * either sends the typed text or opens the file picker, depending on whether the edit field holds
 * text. Each send becomes an Entry and Task pair handed to the host listener, and files also start
 * an upload on the activity's background service. The host then calls addEntry, removeEntry and
 * updateAdapter to keep the list and its empty-state card in step.
 */
package de.syrolio.sendtophone.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.syrolio.sendtophone.CustomEditText;
import de.syrolio.sendtophone.CustomLinearLayoutManager;
import de.syrolio.sendtophone.Globals;
import de.syrolio.sendtophone.PathHelper;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.adapterviews.data.DataMsgAdapter;
import de.syrolio.sendtophone.dialogs.FileTooBigDialog;
import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;
import de.syrolio.sendtophone.model.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class EntryFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the send helpers call it directly, so sends only
     * work while the fragment is attached.
     */
    private onEntryListFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private CustomEditText editText;

    private Button sendBtn;
    private DataMsgAdapter adapter;
    private Registration registration;
    private CardView cardView;
    /**
     * Copy of the registration's entries made in setRegistration; the adapter receives this list
     * in onCreateView.
     */
    private ArrayList<Entry> entries;
    private MainActivity main;


    /**
     * True while the edit field holds text; starts false, so the button opens the file picker
     * until something is typed.
     */
    private boolean isSendEnabled;

    //Open the system document picker to choose one or more files
    public void chooseFile() {
        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picked documents go to the launcher that MainActivity registered, not back to this
        // fragment.
        main.getChooseFileLauncher().launch(intent);

    }



    public EntryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for every later call; a host that is not a MainActivity fails here with a
        // ClassCastException.
        main = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_entry_list, container, false);



        // entries is only set by setRegistration, which is why that call must come before the view
        // is built.
        adapter = new DataMsgAdapter(main, entries);



        recyclerView = view.findViewById(R.id.entry_list);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(main));
        // Not fixed size, because addEntry and removeEntry change how many rows the list has.
        recyclerView.setHasFixedSize(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final RecyclerView.ItemAnimator animator = recyclerView
                .getItemAnimator();
        // With change animations off, rows re-bound by change notifications are redrawn in place
        // instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        }

        scrollDown();
        cardView = view.findViewById(R.id.send_first_msg);

        // With no entries the "send first message" card replaces the list; addEntry and
        // removeEntry switch these two views later.
        if (adapter.getEntries().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        } else {

            recyclerView.setVisibility(View.VISIBLE);

            cardView.setVisibility(View.GONE);
        }


        sendBtn = (Button) view.findViewById(R.id.button_folder);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires onTextChanged with length 0, which sets isSendEnabled
                // back to false and restores the folder icon.
                if (isSendEnabled) {
                    final String text = editText.getText().toString();
                    handleSendText(text);
                    editText.getText().clear();
                    hideSoftKeyboard(main);
                } else {
                    chooseFile();
                }
            }
        });


        editText = (CustomEditText) view.findViewById(R.id.edit_message);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out.println(hasFocus);
                // Gaining focus scrolls to the newest entry.
                if (hasFocus) {
                    scrollDown();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field switches to file-picker mode.
                if (s.length() == 0) {

                    sendBtn.setBackgroundResource(R.drawable.folder);
                    isSendEnabled = false;
                } else {
                    sendBtn.setBackgroundResource(R.drawable.write);
                    isSendEnabled = true;


                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        // A shared text/plain item becomes a message, any other single share a file from
        // EXTRA_STREAM, and ACTION_SEND_MULTIPLE a file per URI; a null type sends nothing.
        Intent intent = main.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent.getStringExtra(Intent.EXTRA_TEXT));

            } else {
                Uri uri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                handleSendFile(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            Log.i("MY", type);
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            handleSendMultipleData(uris);


        }

        // Rewriting the action stops a later onCreateView on the same activity intent from sending
        // the shared content a second time.
        main.getIntent().setAction(Intent.ACTION_VIEW);

        return view;
    }

    //Hide the soft keyboard after sending a entry
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The root window token is tried with two flag values, then the focused view's own token,
        // so the keyboard closes whichever of them holds it.
        View focusedView = activity.getCurrentFocus();
        if (null != inputMethodManager) {
            IBinder windowToken = activity.getWindow().getDecorView().getRootView().getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            if (focusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0); // force close
            }
        }
    }



    private void handleSendText(final String text) {
        String url = "";
        if (text != null) {
            String entryId = UUID.randomUUID().toString();

            url = text;

            final String computerId = registration.getComputer_id();
            String msgType = Entry.MESSAGE;
            Log.i("SSSSS", text);
            if (Patterns.WEB_URL.matcher(text).matches() || text.startsWith("https://") || text.startsWith("http://")) {
                Log.i("SSSSS", text);
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;

                msgType = Entry.LINK;

            } else url = "";


            // Links are sent with the normalized URL as message, plain text as typed
            final Entry entry = new Entry(entryId, computerId, url.isEmpty() ? text : url, url, null, String.valueOf(System.currentTimeMillis() / 1000L), true, msgType, Entry.NOT_LOADED);
            // The task carries the entry's message and id plus a Unix-seconds timestamp, and an
            // empty last argument where handleSendFile passes the web server path.
            final Task task = new Task(
                    registration.getId(),

                    registration.getPhone_id(),
                    registration.getComputer_id(),
                    registration.getComputer_id(),
                    registration.getPhone_id(),
                    registration.getComputerName(),
                    registration.getPhoneName(),

                    Task.Type.MESSAGE,
                    entry.getMessage(),
                    entry.getId(),
                    String.valueOf(System.currentTimeMillis() / 1000L),
                    "");

            // The host listener decides what "send_message" does with the entry and task.
            mListener.onListFragmentInteraction(registration, entry, task, "send_message");
        }
    }

    private void handleSendFile(Uri fileUri) {

        // Name and MIME type come from the content URI; an unknown type falls back to
        // Entry.OTHERS.
        String fileName = PathHelper.getFileName(main, fileUri);
        String filetyp = PathHelper.getMimeType(main, fileUri);

        if (filetyp == null) filetyp = Entry.OTHERS;

        // The entry's remote path is the web server path with the file name appended.
        String webFilePath = Globals.getWebServerPath() + fileName;

        String entryId = UUID.randomUUID().toString();
        Task task = new Task(
                registration.getId(),
                registration.getPhone_id(),
                registration.getComputer_id(),
                registration.getComputer_id(),
                registration.getPhone_id(),
                registration.getComputerName(),
                registration.getPhoneName(),

                Task.Type.MESSAGE,
                fileName,
                entryId,
                String.valueOf(System.currentTimeMillis() / 1000L), Globals.getWebServerPath());

        // Progress starts at "0"; updateAdapter later moves it on as the upload reports.
        final Entry entry = new Entry(entryId, registration.getComputer_id(), fileName, webFilePath, fileUri, String.valueOf(System.currentTimeMillis() / 1000L), true, filetyp, "0");
        long fileSizeInBytes = PathHelper.getFileSize(main, entry.getFileUri());
        // Size limits use strict less-than: premium files under 100,000,000 bytes, others under
        // 2,000,000, so a 2,000,000-byte file on a free account shows FileTooBigDialog and creates
        // no upload or listener call.
        if ((registration.isPremium() && fileSizeInBytes < 100000000) || (!registration.isPremium() && fileSizeInBytes < 2000000)) {

            // The entry is marked loading before the upload starts and before the listener adds
            // it, so the row appears in its loading state.
            entry.setIsLoading(true);
            main.getBgService().upload(main.getBaseContext(), fileName, entry, task);
            mListener.onListFragmentInteraction(registration, entry, task, "send_file");

        } else {

            new FileTooBigDialog(main, registration.isPremium()).show();
        }


    }

    /**
     * Each URI is handled on its own, so one oversized file shows its dialog while the others
     * still upload.
     */
    private void handleSendMultipleData(ArrayList<Uri> uris) {
        Log.i("MY", "MY " + uris.size());
        for (Uri uri : uris) {
            handleSendFile(uri);
        }
    }


    /**
     * Does nothing when the list is empty; otherwise, after 500 ms on the calling thread's looper,
     * smooth-scrolls to index size() and rebinds every row.
     */
    private void scrollDown() {
        if (adapter.getEntries().size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(adapter.getEntries().size());
                    adapter.notifyDataSetChanged();

                }
            }, 500);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching throws.
        if (context instanceof onEntryListFragmentInteractionListener) {
            mListener = (onEntryListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Passes the entry's progress, loading flag and file URI to the adapter by id, and scrolls
     * down once progress equals Entry.LOADED.
     */
    public void updateAdapter(Entry entry) {
        adapter.updateLoadProgress(entry.getId(), entry.getProgress(), entry.isLoading(), entry.getFileUri());
        if (entry.getProgress().equals(Entry.LOADED))
            scrollDown();

    }

    public void addEntry(Entry entry) {

        // The first entry added hides the empty-state card and shows the list.
        if (cardView.getVisibility() == View.VISIBLE) {


            recyclerView.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);


        }


        adapter.addEntry(entry);
        scrollDown();


    }

    public void removeEntry(Entry entry) {
        adapter.removeEntry(entry);

        // Removing the last entry brings the empty-state card back.
        if (adapter.getEntries().size() == 0 && cardView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);

        }
    }

    public void setRegistration(Registration r) {
        this.registration = r;

        // The adapter keeps the list it got in onCreateView, so calling this after the view exists
        // changes the registration used for sending but not the rows shown.
        entries = new ArrayList<>(r.getEntries());
    }

    /**
     * This class passes "send_message" or "send_file" as the action.
     */
    public interface onEntryListFragmentInteractionListener {
        void onListFragmentInteraction(Registration registration, Entry entry, Task task, String action);
    }
}
