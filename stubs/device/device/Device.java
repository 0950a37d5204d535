/*
 * Device stand-in: plays the handheld this app runs on. It starts the backend stand-in, points the
 * app's HTTP at it through the proxy properties, starts the manifest's launcher activity under
 * Robolectric (the host) and follows whichever activity is on top. It reads one command a line
 * from standard input and, after each, prints the top screen:
 *   tap <id or visible text> | type <id> <text> | type <list id> <n> <child id> <text>
 *   row <list id> <n> [child id [m]] | enter <id> | back | open <activity> [key=value ...] | restart | turn
 *   scan <code> | pick <image file> | draw <id> | shot <file.png> | wait
 * Only the selected page of a ViewPager is on screen; `-` names a field without an id. A run-time
 * permission request is granted, as a person would.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralrator.ifms.models.UserSingle;
import com.ralrator.ifms.utils.OverallFinal;
import com.ralrator.ifms.utils.ScanUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity on the stack, with the intent and request code it was started with. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private Screen gallery; // a gallery opened for a picture: answered by `pick`
    public Intent openedOutside; // the last intent that left the app (a browser, ...)
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Backend backend = Backend.startAsProxy();
        try {
            System.out.print(launch());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null && !stack.isEmpty()) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    System.out.print(act(line));
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
            }
        } finally {
            backend.stop();
        }
    }

    /** Starts the manifest's launcher activity and returns the first screen. */
    public String launch() throws Exception {
        start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
        settle(3000);
        return screen();
    }

    /** Carries out one command line, lets the app settle and returns the top screen. */
    public String act(String line) throws Exception {
        command(line.trim().split("\\s+", 2));
        settle(line.startsWith("wait") || line.startsWith("restart") ? 3000 : 800);
        return screen();
    }

    /** Opens a screen as the top screen would start it (for screens that nothing in the app starts). */
    public String open(Intent intent, int requestCode) throws Exception {
        if (stack.isEmpty()) {
            start(intent, requestCode);
        } else {
            top().startActivityForResult(intent, requestCode); // so that its result comes back to the top screen
        }
        settle(800);
        return screen();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    private void start(Intent intent, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) { // the system asks; a person grants
            String[] permissions = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            top().onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
            System.out.println("(permission granted: " + String.join(", ", permissions) + ")");
            return;
        }
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            openedOutside = intent;
            System.out.println("(opened outside the app: " + intent + ")");
            return;
        }
        if (component.getClassName().startsWith("com.luck.picture")) {
            gallery = new Screen(null, intent, requestCode);
            System.out.println("(gallery open: answer with pick <image file>)");
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
        }
        Screen below = stack.peek();
        if (below != null) {
            below.controller.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Follows the app: starts what it started, closes what it finished and hands results back. */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            start(started.intent, started.requestCode);
        }
        for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = screen == stack.peek();
            it.remove();
            // As on a device: the finished top screen pauses, the one below gets its result and
            // resumes, and only then is the finished one stopped and destroyed.
            if (wasTop && !activity.isDestroyed()) {
                screen.controller.pause();
            }
            if (wasTop && !stack.isEmpty()) {
                if (screen.requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(top()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.peek().controller.restart().resume();
            }
            if (!activity.isDestroyed()) {
                if (wasTop) {
                    screen.controller.stop();
                }
                screen.controller.destroy();
            }
        }
    }

    /** Closes every screen. Only the top one is resumed; those below it were paused and stopped when it opened. */
    private void closeAll() {
        for (boolean top = true; !stack.isEmpty(); top = false) {
            Screen screen = stack.pop();
            if (top) {
                screen.controller.pause().stop();
            }
            screen.controller.destroy();
        }
    }

    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private void command(String[] words) throws Exception {
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap": {
                View view = find(arg);
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            }
            case "type": { // as a person taps the field, types and moves on: it has the focus while typing
                String[] parts = arg.split("\\s+", 2);
                View view = find(parts[0]);
                if (view instanceof AbsListView) { // a field of row n of a list
                    parts = arg.split("\\s+", 4);
                    view = row((AbsListView) view, Integer.parseInt(parts[1])).findViewById(id(parts[2]));
                    parts = new String[]{parts[0], parts.length > 3 ? parts[3] : ""};
                }
                view.requestFocus();
                ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
                view.clearFocus();
                break;
            }
            case "row": {
                String[] parts = arg.split("\\s+");
                AbsListView list = (AbsListView) find(parts[0]);
                int n = Integer.parseInt(parts[1]);
                if (parts.length > 3) { // cell m of a grid in the row
                    click((AbsListView) row(list, n).findViewById(id(parts[2])), Integer.parseInt(parts[3]));
                } else if (parts.length > 2) {
                    row(list, n).findViewById(id(parts[2])).performClick();
                } else {
                    click(list, n);
                }
                break;
            }
            case "open": { // as the system starts a screen by intent (am start), from the top screen
                String[] parts = arg.split("\\s+");
                String app = RuntimeEnvironment.getApplication().getPackageName();
                Intent intent = new Intent().setClassName(app, parts[0].startsWith(".") ? app + parts[0] : parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] extra = parts[i].split("=", 2);
                    if (extra[1].equals("true") || extra[1].equals("false")) {
                        intent.putExtra(extra[0], Boolean.parseBoolean(extra[1]));
                    } else {
                        intent.putExtra(extra[0], extra[1]);
                    }
                }
                top().startActivityForResult(intent, 0); // so that its result comes back to the top screen
                break;
            }
            case "restart": // the person closes the app and starts it from the launcher: what it saved stays
                closeAll();
                gallery = null;
                ReflectionHelpers.setStaticField(UserSingle.class, "instance", null);
                ReflectionHelpers.setStaticField(OverallFinal.class, "instance", null);
                start(RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
                break;
            case "turn": // the person turns the device: the top screen is built again from its saved state
                stack.peek().controller.recreate();
                break;
            case "enter": {
                TextView field = (TextView) find(arg);
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            }
            case "scan":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ScanUtils.SCN_CUST_ACTION_SCODE).putExtra(ScanUtils.SCN_CUST_EX_SCODE, arg));
                break;
            case "pick": {
                if (gallery == null) {
                    throw new IllegalStateException("no gallery is open");
                }
                LocalMedia media = new LocalMedia();
                String path = new File(arg).getAbsolutePath();
                media.setPath(path);
                media.setRealPath(path);
                media.setCompressPath(path);
                media.setCompressed(true);
                Intent data = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
                shadowOf(top()).receiveResult(gallery.intent, Activity.RESULT_OK, data);
                gallery = null;
                break;
            }
            case "draw": {
                View pad = find(arg);
                long t = SystemClock.uptimeMillis();
                float w = pad.getWidth(), h = pad.getHeight();
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0));
                for (int i = 1; i <= 10; i++) {
                    pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.2f + 0.06f * i), h * (0.5f + (i % 2 == 0 ? 0.2f : -0.2f)), 0));
                }
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0));
                break;
            }
            case "shot": {
                View root = top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(saved " + arg + ")");
                break;
            }
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    /** Row n of a list, scrolled into view. */
    private static View row(AbsListView list, int n) {
        list.setSelection(n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    private static void click(AbsListView list, int n) {
        list.performItemClick(row(list, n), n, list.getAdapter().getItemId(n));
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The roots a person sees: an open dialog first, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** A view on screen by id name (`-`: a field without an id), else a text view on screen whose text is the given text. */
    private View find(String key) {
        int id = key.equals("-") ? View.NO_ID : id(key);
        for (View root : roots()) {
            for (String text : new String[]{null, key}) {
                View found = find(root, id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no view shown with id or text: " + key);
    }

    private static View find(View view, int id, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (text == null ? view.getId() == id && (id != View.NO_ID || view instanceof EditText)
                : view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shown, and not on a page of a ViewPager other than the selected one. */
    private static boolean onScreen(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (!(view.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) view.getLayoutParams()).isDecor) {
            return true;
        }
        return (int) ReflectionHelpers.getField(view.getLayoutParams(), "position") == ((ViewPager) view.getParent()).getCurrentItem();
    }

    /** The top screen: its activity, the texts shown with their view ids, list rows, an open dialog, a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (stack.isEmpty()) {
            return out.append("== (the app has closed)\n").toString();
        }
        out.append("== ").append(top().getClass().getName()).append('\n');
        List<View> roots = roots();
        if (roots.size() > 1) {
            out.append("  [dialog]\n");
            printTree(roots.get(0), "    ", out);
            out.append("  [screen]\n");
        }
        printTree(roots.get(roots.size() - 1), "  ", out);
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            View message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
            out.append("  toast: ").append(message instanceof TextView ? ((TextView) message).getText() : ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void printTree(View view, String indent, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            out.append(indent).append("list [").append(name(view)).append("] ").append(count).append(" rows\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                out.append(indent).append("  ").append(list.getFirstVisiblePosition() + i).append(':').append(row).append('\n');
            }
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString().replace('\n', ' ').trim();
            String hint = tv.getHint() == null ? "" : tv.getHint().toString();
            if (view instanceof EditText) {
                out.append(indent).append('[').append(name(view).isEmpty() ? "-" : name(view)).append("] <input> ").append(text).append(text.isEmpty() && !hint.isEmpty() ? "(" + hint + ")" : "").append('\n');
            } else if (!text.isEmpty()) {
                out.append(indent).append(name(view).isEmpty() ? "" : "[" + name(view) + "] ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent, out);
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(name(view).isEmpty() ? "" : "[" + name(view) + "]").append(((TextView) view).getText().toString().replace('\n', ' ').trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
