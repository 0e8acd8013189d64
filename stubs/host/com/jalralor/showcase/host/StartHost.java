package com.jalralor.showcase.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalralor.showcase.StubServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (stands in for the device and the user's finger; no test): starts stubs/server.py,
 * points the app at it and runs the manifest's launcher in Robolectric. After the start and after
 * each step it prints the screen (activity, fragments shown, visible texts) and saves a PNG of it
 * under target/screens/. Steps, from -Dstart.steps, separated by ';':
 * tap:ID_OR_TEXT (a touch on its centre; or ROW>ID_OR_TEXT: the one nearest to ROW, or X,Y: a point of the picture), type:ID_OR_TEXT=TEXT,
 * pick:ID_OR_TEXT=ITEM_OR_STARS_OR_DATE_OR_TIME, back, tab:TITLE,
 * scroll (the screen's first view that can scroll down, by its height), restart (closes the app and starts the launcher again, keeping the app's data),
 * allow / deny (answers the system's permission dialog), push:KEY=VALUE,... (a push message to the app's messaging service),
 * notification:TITLE (taps a posted notification). Intents for other apps are printed, not run. Run through surefire (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen; Robolectric's default 320x470dp cuts the date dialog's OK off
public class StartHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final List<String> others = new ArrayList<>(); // intents that other apps take, since the last screen
    private Intent asked; // the permission request that the system's dialog shows
    private ActivityController<? extends Activity> asker;
    private final Set<View> surfaces = new HashSet<>(); // whose surface came up
    private int screen;

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        try {
            new File("target/screens").mkdirs();
            // as on a device, the public Downloads folder lies in the external storage (FileProvider's external-path root)
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            createProviders();
            launch(launcher());
            settle();
            print("start");
            String steps = System.getProperty("start.steps", "");
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) continue;
                if (stack.isEmpty() && !step.trim().equals("restart")) {
                    System.out.println("(the app is closed; step '" + step + "' not run)");
                    break;
                }
                run(step.trim());
                settle();
                print(step.trim());
            }
        } finally {
            server.stop();
        }
    }

    /** The manifest's MAIN/LAUNCHER activity. */
    private Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** As the device does at the app's start: the manifest's content providers, with their manifest info. */
    private void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private void run(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap": // a finger's touch: on the point X,Y of the picture (e.g. a map's pin), else on the centre of the found view's part on the screen
                View window = top().getWindow().getDecorView();
                float x, y;
                if (arg.matches("\\d+,\\d+")) {
                    x = Float.parseFloat(arg.split(",")[0]);
                    y = Float.parseFloat(arg.split(",")[1]);
                } else {
                    View view = find(arg);
                    Rect shown = new Rect();
                    if (view == null) throw new IllegalArgumentException("no view " + arg);
                    if (!view.getGlobalVisibleRect(shown)) throw new IllegalArgumentException(arg + " is off the screen (scroll first)");
                    window = view.getRootView(); // the activity's window or a dialog's
                    x = shown.exactCenterX();
                    y = shown.exactCenterY();
                }
                long now = SystemClock.uptimeMillis();
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "type":
                View field = find(arg.substring(0, arg.indexOf('=')));
                if (!(field instanceof EditText)) throw new IllegalArgumentException("no text field " + arg);
                ((EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "pick": // a spinner's item (by its text), a rating bar's stars, a date picker's YYYY-MM-DD or a time picker's HH:MM, as the finger picks them
                View picker = find(arg.substring(0, arg.indexOf('=')));
                String value = arg.substring(arg.indexOf('=') + 1);
                if (picker instanceof DatePicker) { // its listeners run, as on a finger's turn
                    LocalDate date = LocalDate.parse(value);
                    ((DatePicker) picker).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                    break;
                }
                if (picker instanceof TimePicker) {
                    LocalTime time = LocalTime.parse(value);
                    ((TimePicker) picker).setHour(time.getHour());
                    ((TimePicker) picker).setMinute(time.getMinute());
                    break;
                }
                if (picker instanceof RatingBar) {
                    ((RatingBar) picker).setRating(Float.parseFloat(value));
                    break;
                }
                if (!(picker instanceof AdapterView)) throw new IllegalArgumentException("no spinner, rating bar, date or time picker " + arg);
                AdapterView<?> items = (AdapterView<?>) picker;
                for (int i = 0; i < items.getCount(); i++) {
                    if (value.equals(String.valueOf(items.getItemAtPosition(i)))) {
                        items.setSelection(i);
                        return;
                    }
                }
                throw new IllegalArgumentException("no item " + arg);
            case "back":
                List<Dialog> dialogs = dialogs();
                if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).cancel();
                else top().onBackPressed();
                break;
            case "scroll": // the screen's first view that can scroll down (a list, a form, the agenda's hours), by its height
                View list = scrollable(top().getWindow().getDecorView());
                if (list == null) throw new IllegalArgumentException("nothing to scroll");
                list.scrollBy(0, list.getHeight());
                break;
            case "restart":
                while (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).get().finish();
                    close(stack.size() - 1);
                }
                launch(launcher());
                break;
            case "allow": // the user's answer on the system's permission dialog, handed back to the activity that asked
            case "deny":
                if (asked == null) throw new IllegalArgumentException("no permission request");
                String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                int[] results = new int[names.length];
                Arrays.fill(results, verb.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (verb.equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
                shadowOf(asker.get()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                asked = null;
                if (stack.contains(asker)) asker.resume();
                break;
            case "push":
                push(arg);
                break;
            case "notification": // a tap in the notification shade
                NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
                for (StatusBarNotification posted : manager.getActiveNotifications()) {
                    Notification notification = posted.getNotification();
                    if (arg.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
                        notification.contentIntent.send();
                        return;
                    }
                }
                throw new IllegalArgumentException("no notification " + arg);
            case "tab":
                BottomNavigationView nav = find(top().getWindow().getDecorView(), BottomNavigationView.class);
                if (nav == null) throw new IllegalArgumentException("no bottom navigation");
                Menu menu = nav.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (arg.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                        nav.setSelectedItemId(menu.getItem(i).getItemId());
                        return;
                    }
                }
                throw new IllegalArgumentException("no tab " + arg);
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Runs the main looper (and its clock) until no task runs and the screen stays the same for two seconds. */
    private void settle() throws InterruptedException {
        String last = "";
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
                quiet = 0;
                continue;
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                Activity activity = stack.get(k).get();
                if (activity.isFinishing()) close(k);
            }
            if (!stack.isEmpty()) {
                surfaces(top().getWindow().getDecorView());
                frame();
            }
            String now = stack.isEmpty() ? "" : top().getClass().getName() + texts();
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = now.equals(last) && !busy ? quiet + 1 : 0;
            last = now;
            Thread.sleep(100);
        }
    }

    /** Draws the top window once, as the device draws a frame (views that load in their first draw start then). */
    private void frame() {
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            other(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
            intents.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(app.getPackageName() + ": no activity " + intent.getComponent(), e);
        }
    }

    /**
     * An intent that names no activity of the app: on a device another app takes it (printed with the next screen) and
     * the app's screen stays; the permission request waits for an allow or deny step, its activity paused under the dialog.
     */
    private void other(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            asked = intent;
            asker = stack.get(stack.size() - 1);
            asker.pause();
            return;
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String line = "(to another app) " + intent.getAction() + " " + intent.getData() + (intent.getType() == null ? "" : " " + intent.getType());
        Uri data = intent.getData();
        if (data != null && ("content".equals(data.getScheme()) || "file".equals(data.getScheme()))) {
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(data)) {
                line += ", " + in.readAllBytes().length + " bytes";
            } catch (Exception e) {
                line += ", not readable: " + e;
            }
        }
        others.add(line);
    }

    /** A push message of the show's server, as the device hands it to the manifest's messaging service (on a worker thread). */
    private void push(String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName());
        for (String pair : data.split(",")) message.addData(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        ResolveInfo info = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        ServiceController<? extends FirebaseMessagingService> service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create();
        FutureTask<Void> received = new FutureTask<>(() -> service.get().onMessageReceived(message.build()), null);
        new Thread(received, "push").start();
        received.get();
        service.destroy();
    }

    /** Closes a finishing activity; its result goes to the activity below it, which started it. */
    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Intent intent = intents.remove(index);
        if (controller == asker) asked = null; // its permission dialog goes with it
        Activity activity = controller.get();
        controller.pause().stop().destroy();
        if (index > 0 && index == stack.size()) {
            try {
                shadowOf(stack.get(index - 1).get()).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without startActivityForResult
            }
        }
    }

    /** As the device does: the surface of a shown SurfaceView comes up (e.g. the camera preview's). */
    private void surfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialogs shown over the top activity (those of a closed activity went with its windows). */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && (!(owner instanceof Activity) || owner == top())) shown.add(dialog);
        }
        return shown;
    }

    /** The windows of the screen: the top activity, then its dialogs. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(top().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) windows.add(dialog.getWindow().getDecorView());
        return windows;
    }

    private View find(String idOrText) {
        if (idOrText.contains(">")) {
            // ROW>VIEW: the VIEW nearest to the view ROW (e.g. a list row's button)
            View scope = find(idOrText.substring(0, idOrText.indexOf('>')));
            String inner = idOrText.substring(idOrText.indexOf('>') + 1);
            int innerId = top().getResources().getIdentifier(inner, "id", top().getPackageName());
            for (View view = scope; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                View found = find(view, innerId, inner);
                if (found != null) return found;
            }
            return null;
        }
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            View view = find(windows.get(w), id, idOrText);
            if (view != null) return view;
        }
        return null;
    }

    private View find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if ((id != 0 && view.getId() == id) || (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view, on the screen, that can scroll down (a list, a scroll view, the agenda's hours). */
    private View scrollable(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view.canScrollVertically(1)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String texts() {
        StringBuilder builder = new StringBuilder();
        for (View window : windows()) texts(window, builder);
        return builder.toString();
    }

    private void texts(View view, StringBuilder builder) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String name = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) : ""; // not ids made at run time
            if (view instanceof EditText) {
                builder.append("\n    [").append(name).append("] ").append(text.length() > 0 ? text : "(" + ((EditText) view).getHint() + ")");
            } else if (text.length() > 0) {
                builder.append("\n    ").append(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof WebView) builder.append("\n    (web page) ").append(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), builder);
        }
    }

    private void fragments(FragmentManager manager, List<String> names) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isVisible()) {
                names.add(fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager(), names);
            }
        }
    }

    private void print(String step) throws Exception {
        screen++;
        if (stack.isEmpty()) {
            System.out.println("=== " + screen + " after '" + step + "': the app is closed");
            return;
        }
        Activity activity = top();
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) fragments(((FragmentActivity) activity).getSupportFragmentManager(), names);
        File png = new File(String.format("target/screens/%02d-%s.png", screen, activity.getClass().getSimpleName()));
        StringBuilder texts = new StringBuilder(texts());
        for (String other : others) texts.append("\n    ").append(other);
        others.clear();
        if (asked != null) {
            texts.append("\n    (system dialog) Allow ").append(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                    .append(": ").append(String.join(", ", asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))).append("? allow / deny");
        }
        for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            texts.append("\n    (notification) ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("=== " + screen + " after '" + step + "': " + activity.getClass().getName()
                + "\n  fragments: " + names + "\n  texts:" + texts + "\n  screen: " + png.getPath());
        save(png);
    }

    /** Draws the activity's window, then each dialog centred over a dimmed screen. */
    private void save(File png) throws Exception {
        View decor = top().getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.jumpDrawablesToCurrentState(); // the screen is settled: its drawables' animations (e.g. a box's tick) have run
        decor.draw(canvas);
        for (Dialog dialog : dialogs()) {
            canvas.drawColor(0x99000000);
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - view.getWidth()) / 2f, (height - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
