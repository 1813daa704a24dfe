package stubs;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.syrolio.sendtophone.BackgroundService;
import de.syrolio.sendtophone.R;
import de.syrolio.sendtophone.activities.MainActivity;
import de.syrolio.sendtophone.model.Registration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) with the stand-ins up and prints what the first screen
 * shows. With the argument "pair", the user then taps the add card and the camera reads the QR
 * code that the computer stand-in shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.pair", String.valueOf(args.length > 0 && args[0].equals("pair")));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Stubs.start();
        Computer computer = new Computer("computer-" + System.currentTimeMillis(), "Office-PC", "partner-1");
        computer.connect();
        MainActivity main = Host.start(null).get();
        // The network report comes 3 s after the service's start, the reconnect 3 s after that.
        Host.idle(6500);
        show(main);
        if (Boolean.getBoolean("start.pair")) {
            System.out.println("> tap the add card, the camera reads: " + computer.qrText());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            View add = main.findViewById(R.id.add_card);
            add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            Host.answerScanner(main, computer.qrText());
            computer.waitFor(t -> t.getType().toString().equals("REGISTER"), 10000, () -> Host.idle(100));
            Host.idle(1000);
            main.onBackPressed();
            Host.idle(500);
            show(main);
        }
    }

    private static void show(MainActivity main) {
        BackgroundService service = main.getBgService();
        System.out.println("== " + main.getTitle() + " ==");
        RecyclerView list = main.findViewById(R.id.registration_list);
        if (list != null) {
            System.out.println("registrations: " + list.getAdapter().getItemCount());
            for (Registration r : service.getValues()) {
                System.out.println("  [" + r.getComputerName() + "] " + r.getEntries().size() + " messages");
            }
            System.out.println("install hint card: " + (main.findViewById(R.id.install_on_wpf).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("add card: " + (main.findViewById(R.id.add_card).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        System.out.println("service bound: " + (service != null) + ", network up: " + service.isConnected()
                + ", connected to the relay: " + service.getWebSocket().isOpen());
    }
}
