package com.renbevik.leju;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: runs the app as a person would under Robolectric. It follows the activities and
 * services that the app starts, runs the main looper while the app's threads work, and clicks and
 * types by view id name or by shown text.
 */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private Dialog handledDialog;
    /** The media players that the app has made, with when, and when the phone vibrated. */
    private final Map<org.robolectric.shadows.ShadowMediaPlayer, Long> sounds = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<Long> vibrations = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When each notification that the bar has shown was posted, replaced ones too. */
    private final java.util.Set<Long> postings = new java.util.concurrent.ConcurrentSkipListSet<>();
    /** What the app asked an outside app (browser, mail) to show, in front until back. */
    private Intent outside;
    /** The one task in the task list; its top activity follows the screen in front. */
    private final android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
    private static final String AMR_HEADER = "#!AMR\n";
    /** The phone's address book, {name, number...} a contact; it outlives the app's process. */
    private static final List<String[]> ADDRESS_BOOK = new ArrayList<>();
    /** The phone (a test's application) that the address book belongs to. */
    private static Context addressBookOf;

    /**
     * The app's singletons outlive a test in Robolectric's class loader: each driver starts them
     * anew, on this test's application, as a new process would.
     */
    public AppDriver() {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // a device with an SD card and a media provider, as the camera needs one
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        // and whose decoder, unlike Robolectric's by default, finds no picture in a missing or broken file
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // a screen that is touched, not worked with keys
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        // the radio, which Robolectric leaves out (SmsManager.divideMessage would throw without it)
        android.os.Binder binder = new android.os.Binder();
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
                (com.android.internal.telephony.ISms) java.lang.reflect.Proxy.newProxyInstance(
                        com.android.internal.telephony.ISms.class.getClassLoader(),
                        new Class<?>[] {com.android.internal.telephony.ISms.class},
                        (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                                : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
        // the media player, which reads each clip from its file
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppDriver::clip);
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.put(shadow, System.currentTimeMillis()));
        if (addressBookOf != context()) {
            ADDRESS_BOOK.clear();
            addressBookOf = context();
        }
        // the address book, and the task list, whose top task shows the screen in front
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf((android.app.ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        try {
            ImcpManager.instance.halt();
            ImcpManager.instance.haltOneShot();
            java.lang.reflect.Constructor<AppManager> make = AppManager.class.getDeclaredConstructor();
            make.setAccessible(true);
            AppManager fresh = make.newInstance();
            for (java.lang.reflect.Field field : AppManager.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(AppManager.instance, field.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen, as a returning user does, and waits for the main screen. */
    public AppDriver login(String phone, String password) {
        start(com.renbevik.leju.ui.login.LoginActivity.class);
        type("register_username", phone);
        type("register_password", password);
        click("title_bt_right");
        if (!waitForScreen(com.renbevik.leju.ui.Main.MainActivity.class)) {
            throw new AssertionError("login failed on\n" + screen());
        }
        return this;
    }

    /** A provider of the phone's that the app only reads. */
    public abstract static class PhoneProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The platform's media provider, as far as starting the camera needs it: an app that targets
     * an old SDK has its file output Uri scanned (MediaStore.scanFile) on the way out.
     */
    public static final class MediaScanner extends PhoneProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            if ("scan_file".equals(method)) {
                out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            }
            return out;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }
    }

    /**
     * A clip as the phone's media player reads it from its file, or null where it finds none: AMR,
     * a 6-byte header, then a 32-byte frame each 20 ms; or a sound that the app ships (a
     * resource), WAV, its data size (at 40) at its byte rate (at 28).
     */
    private static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo clip(org.robolectric.shadows.util.DataSource source) {
        String name = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
        if (name.startsWith("android.resource://")) {
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources()
                    .openRawResource(Integer.parseInt(name.substring(name.lastIndexOf('/') + 1)))) {
                java.nio.ByteBuffer head = java.nio.ByteBuffer.wrap(in.readNBytes(44)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (head.getInt(40) * 1000L / head.getInt(28)), 0);
            } catch (java.io.IOException e) {
                return null;
            }
        }
        java.io.File file = new java.io.File(name);
        byte[] head = new byte[6];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return in.read(head) == 6 && new String(head).equals(AMR_HEADER)
                    ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (file.length() - 6) / 32 * 20, 0) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Puts a contact with its numbers in the phone's address book. */
    public AppDriver addContact(String name, String... numbers) {
        String[] row = new String[numbers.length + 1];
        row[0] = name;
        System.arraycopy(numbers, 0, row, 1, numbers.length);
        ADDRESS_BOOK.add(row);
        return this;
    }

    /** The phone's contacts provider, as far as the app queries it (ContactProvider2). */
    public static final class AddressBook extends PhoneProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                for (int i = 0; i < ADDRESS_BOOK.size(); i++) {
                    c.addRow(new Object[] {i + 1, ADDRESS_BOOK.get(i)[0], 1});
                }
                return c;
            }
            if (path.equals("/data/phones")) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {"contact_id", "data1", "data2"});
                String[] row = ADDRESS_BOOK.get(Integer.parseInt(args[0]) - 1);
                for (int i = 1; i < row.length; i++) {
                    c.addRow(new Object[] {args[0], row[i], 2});
                }
                return c;
            }
            if (path.equals("/groups_summary")) {
                return new android.database.MatrixCursor(new String[] {"_id", "title", "summ_count"});
            }
            return new android.database.MatrixCursor(new String[] {"contact_id", "data1"});
        }
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public AppDriver start(Class<? extends Activity> type) {
        return start(new Intent(context(), type));
    }

    public AppDriver start(Intent intent) {
        push(intent);
        settle(300);
        return this;
    }

    /** Screens that a screen started over them covers: paused and stopped until they are on top again. */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();

    /** Opens a screen over the one on top, which is paused first and stopped once the new one shows. */
    private void push(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(activityClass(intent.getComponent()), intent);
        stack.add(opened);
        reportTop();
        opened.setup();
        if (below != null) {
            below.stop();
            covered.add(below.get());
        }
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app for ms milliseconds: the main looper, started services and activities. */
    public AppDriver settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            sleep(10);
        } while (System.currentTimeMillis() < end);
        step();
        return this;
    }

    /** Runs the app until the condition holds, for 10 s at most. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        return false;
    }

    /** Runs the app until the current screen is of the given class. */
    public boolean waitForScreen(Class<? extends Activity> type) {
        return waitFor(() -> !stack.isEmpty() && type.isInstance(current()));
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf((android.os.Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0) {
            vibrations.add(System.currentTimeMillis());
            org.robolectric.shadows.ShadowVibrator.reset();
        }
        for (android.app.Notification n : posted()) {
            postings.add(n.when);
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity shadow = shadowOf(activity);
            // Robolectric lists every start twice: once as it is, once with a request code (-1 if none).
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            shadow.getNextStartedActivity();
            if (forResult != null && forResult.intent.getComponent() == null) {
                outside = forResult.intent;
            } else if (forResult != null) {
                if (singleTop(forResult.intent)) {
                    stack.get(stack.size() - 1).newIntent(forResult.intent);
                    continue;
                }
                push(forResult.intent);
                if (forResult.requestCode >= 0) {
                    resultTo.put(current(), new Object[] {activity, forResult.intent});
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                boolean shown = !covered.remove(activity);
                if (shown) {
                    gone.pause();
                }
                // the screen below comes back (onRestart, onStart), gets the result, then resumes
                ActivityController<? extends Activity> back = i == stack.size() ? stack.get(stack.size() - 1) : null;
                if (back != null && !back.get().isFinishing()) {
                    covered.remove(back.get());
                    back.restart();
                } else {
                    back = null;
                }
                Object[] target = resultTo.remove(activity);
                if (target != null && stack.contains(controllerOf((Activity) target[0]))) {
                    shadowOf((Activity) target[0]).receiveResult((Intent) target[1], shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                if (back != null) {
                    back.resume();
                }
                if (shown) {
                    gone.stop();
                }
                gone.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        reportTop();
    }

    /** The task list names the screen in front: the top one of its own (a tab's content is its host's). */
    private void reportTop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.getParent() == null) {
                task.topActivity = activity.getComponentName();
                return;
            }
        }
    }

    private final Map<Activity, Object[]> resultTo = new HashMap<>();

    /** A start of the activity on top that, by its flag or the manifest, goes to onNewIntent. */
    private boolean singleTop(Intent intent) {
        Activity top = stack.get(stack.size() - 1).get();
        if (!top.getClass().getName().equals(intent.getComponent().getClassName())) {
            return false;
        }
        try {
            int mode = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
                        .create().get();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Fires the next alarm that the app has set, as the alarm manager would when it is due. */
    public AppDriver fireAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        settle(300);
        return this;
    }

    private View root() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    /** The last dialog, while it shows over a screen that is still open. */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog == handledDialog) {
            return null;
        }
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return owner instanceof Activity && ((Activity) owner).isFinishing() ? null : dialog;
    }

    public View view(String idName) {
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        View view = root().findViewById(id);
        if (view == null) {
            view = current().findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + idName + " on\n" + screen());
        }
        return view;
    }

    /** Clicks the view with this id name. */
    public AppDriver click(String idName) {
        press(view(idName));
        return this;
    }

    /**
     * Touches the nth (from 1) of the shown views with this id name where several show; else the
     * nth item of the list or grid with it, or the nth button of the group with it.
     */
    public AppDriver click(String idName, int n) {
        View view = view(idName);
        int id = view.getId();
        List<View> same = shown(root(), v -> v.getId() == id);
        if (same.size() > 1) {
            view = same.get(n - 1);
        } else if (view instanceof AdapterView) {
            view = ((AdapterView<?>) view).getChildAt(n - 1 - ((AdapterView<?>) view).getFirstVisiblePosition());
        } else if (view instanceof ViewGroup) {
            view = ((ViewGroup) view).getChildAt(n - 1);
        }
        press(view);
        return this;
    }

    /** A touch, then the app runs on. */
    private void press(View view) {
        touch(view);
        settle(300);
    }

    /**
     * A touch lands on the view, or on the clickable view around it, or selects its list item
     * unless a view of the item that it lands on is clickable itself.
     */
    private static void touch(View view) {
        View own = view.isClickable() ? view : null;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            if (own == null && ((View) parent).isClickable()) {
                own = (View) parent;
            }
            parent = parent.getParent();
        }
        if (own != null && parent instanceof AdapterView) {
            own.performClick();
        } else if (!clickItem(view)) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
    }

    /** Clicks the shown view whose text is this, or the list item that holds it. */
    public AppDriver tap(String text) {
        View view = find(root(), text);
        if (view == null) {
            view = find(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + screen());
        }
        press(view);
        return this;
    }

    private static boolean clickItem(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (!(parent instanceof AdapterView)) {
            return false;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(child);
        return list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }

    /**
     * A finger held on the text, then lifted. The view under it that takes touches (a clickable or
     * long-clickable one, or else the list item) gets the long press, and a long press that nothing
     * takes ends as a click when the finger lifts, as on a phone.
     */
    public AppDriver longTap(String text) {
        View view = find(root(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + screen());
        }
        View own = view.isClickable() || view.isLongClickable() ? view : null;
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            if (own == null && (child.isClickable() || child.isLongClickable())) {
                own = child;
            }
            parent = parent.getParent();
        }
        if (own == null && parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            long id = list.getItemIdAtPosition(position);
            AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
            if (listener == null || !listener.onItemLongClick(list, child, position, id)) {
                list.performItemClick(child, position, id);
            }
        } else if (own != null && !(own.isLongClickable() && own.performLongClick())) {
            own.performClick();
        }
        settle(300);
        return this;
    }

    /** Types the text into the field with this id name, in place of what it held; the cursor stays after it. */
    public AppDriver type(String idName, String text) {
        TextView field = (TextView) view(idName);
        field.setText(text);
        if (field instanceof EditText) {
            ((EditText) field).setSelection(text.length());
        }
        settle(50);
        return this;
    }

    public AppDriver back() {
        Dialog dialog = shownDialog();
        if (outside != null) {
            outside = null;
        } else if (dialog != null) {
            dialog.dismiss();
            handledDialog = dialog;
        } else {
            current().onBackPressed();
        }
        settle(300);
        return this;
    }

    private static View find(View view, String text) {
        List<View> found = shown(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views in and below view that are of this kind, in the order of the screen. */
    private static List<View> shown(View view, java.util.function.Predicate<View> kind) {
        List<View> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (kind.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(shown(group.getChildAt(i), kind));
            }
        }
        return out;
    }

    /** What the screen shows a person: the current activity, a dialog over it, the last toast. */
    public String screen() {
        StringBuilder out = new StringBuilder("== ").append(current().getClass().getSimpleName()).append('\n');
        append(current().getWindow().getDecorView(), out);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            append(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (outside != null) {
            String[] to = outside.getStringArrayExtra(Intent.EXTRA_EMAIL);
            out.append("-- outside app: ").append(outside.getAction()).append(outside.getData() != null ? " " + outside.getData() : "")
                    .append(to != null ? " to " + String.join(", ", to) : "").append('\n');
        }
        return out.toString();
    }

    private static void append(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (view instanceof android.widget.CompoundButton) {
                shown = (((android.widget.CompoundButton) view).isChecked() ? "[x]" : "[ ]") + (shown.length() > 0 ? " " + shown : "");
            }
            if (shown.length() > 0) {
                line(view, shown, out);
            }
        }
        android.graphics.drawable.Drawable picture = view instanceof android.widget.ImageView
                ? ((android.widget.ImageView) view).getDrawable() : null;
        // a picture that the app shows, not art from its resources, at the size it is drawn
        if (picture instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) picture).getBitmap() != null
                && shadowOf(picture).getCreatedFromResId() == -1) {
            android.graphics.RectF drawn = new android.graphics.RectF(picture.getBounds());
            ((android.widget.ImageView) view).getImageMatrix().mapRect(drawn);
            line(view, "picture " + Math.round(drawn.width()) + "x" + Math.round(drawn.height()), out);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                append(group.getChildAt(i), out);
            }
        }
    }

    private static void line(View view, CharSequence shown, StringBuilder out) {
        String id = "";
        try {
            id = (view.getId() >>> 24 == 0x7f || view.getId() >>> 24 == 0x01) ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException e) {
            // a view id made at run time has no name
        }
        out.append("  ").append(view.getClass().getSimpleName()).append(id.isEmpty() ? "" : " " + id)
                .append(": ").append(shown).append('\n');
    }

    /** Real time passes for the app's threads, and the same time for the main looper's clock. */
    private static void sleep(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Robolectric's TabHost keeps a tab's intent but starts no activity: this taps the tab's button
     * on the main screen, then starts the chosen tab's activity over it, as its child.
     */
    public AppDriver openTab(String text) {
        while (!(current() instanceof android.app.TabActivity)) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            if (!covered.remove(gone.get())) {
                gone.pause().stop();
            }
            gone.destroy();
        }
        android.app.TabActivity main = (android.app.TabActivity) current();
        if (covered.remove(main)) {
            stack.get(stack.size() - 1).restart().resume();
        }
        tap(text);
        org.robolectric.shadows.ShadowTabHost host = org.robolectric.shadow.api.Shadow.extract(main.getTabHost());
        org.robolectric.shadows.ShadowTabHost.ShadowTabSpec spec = org.robolectric.shadow.api.Shadow.extract(host.getCurrentTabSpec());
        Intent intent = spec.getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(activityClass(intent.getComponent()), intent);
        shadowOf(tab.get()).setParent(main);
        stack.add(tab.setup());
        settle(300);
        return this;
    }

    /**
     * Taps the shown text (a button, a list or dialog item) that makes the app ask an outside app
     * (camera, gallery) for a result, and hands that request over, unanswered, instead of
     * following it as step() does with the app's own screens.
     */
    public ShadowActivity.IntentForResult tapForOutsideResult(String text) {
        View view = find(root(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on\n" + screen());
        }
        while (shadowOf(current()).getNextStartedActivityForResult() != null) {
            // requests already followed or answered
        }
        touch(view);
        ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("\"" + text + "\" asked for no result on\n" + screen());
        }
        return request;
    }

    /** The outside app answers a request that tapForOutsideResult handed over. */
    public AppDriver answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(current()).receiveResult(request.intent, resultCode, data);
        settle(300);
        return this;
    }
    /**
     * Drags a finger across the view with this id name by dx, dy pixels (negative: leftwards,
     * upwards) in 100 ms, from near the edge that it moves away from.
     */
    public AppDriver swipe(String idName, int dx, int dy) {
        View view = view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        float x = dx < 0 ? view.getWidth() - 10 : dx > 0 ? 10 : view.getWidth() / 2f;
        float y = dy < 0 ? view.getHeight() - 10 : dy > 0 ? 10 : view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle(300);
        return this;
    }

    /**
     * Holds the view with this id name down for ms milliseconds while the microphone records:
     * the recorder that records then gets one AMR frame for each 20 ms.
     */
    public AppDriver hold(String idName, long ms) throws java.io.IOException {
        View button = view(idName);
        long t = android.os.SystemClock.uptimeMillis();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(ms);
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.renbevik.leju.util.AudioHelper.class, "recorder");
        if (recorder != null && shadowOf(recorder).getState() == org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(shadowOf(recorder).getOutputPath())) {
                out.write(AMR_HEADER.getBytes());
                out.write(new byte[(int) (ms / 20) * 32]);
            }
        }
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + ms, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        settle(300);
        return this;
    }

    /** The radio's answer to the last SMS sent: the broadcast its sent-intent carries, with this result code. */
    public AppDriver smsResult(int code) {
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        context().sendOrderedBroadcast(sent, null, null, null, code, null, null);
        settle(300);
        return this;
    }

    /**
     * Taps the shown text that asks the camera or the gallery for a picture, and answers with one
     * made on the spot: the camera writes it where the app asked, the gallery hands over its file.
     */
    public AppDriver picture(String text) throws java.io.IOException {
        ShadowActivity.IntentForResult request = tapForOutsideResult(text);
        android.net.Uri output = request.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File file = output != null ? new java.io.File(output.getPath())
                : new java.io.File(context().getExternalCacheDir(), "picture" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return answer(request, Activity.RESULT_OK, output != null ? null : new Intent().setData(android.net.Uri.fromFile(file)));
    }

    private List<android.app.Notification> posted() {
        return shadowOf((android.app.NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * What the notification bar shows: the text of each notification the app has posted, and
     * whether the phone sounded (the app's own sound played) and vibrated as it was posted: the
     * app does both as it posts, the vibration on a thread of its own, so each goes with the
     * posting nearest to it, if within 2 s.
     */
    public String notifications() {
        StringBuilder out = new StringBuilder("-- notifications\n");
        for (android.app.Notification n : posted()) {
            List<String> alerts = new ArrayList<>();
            if (sounds.entrySet().stream().anyMatch(sound -> nearest(sound.getValue(), n.when) && played(sound.getKey()))) {
                alerts.add("sound");
            }
            if (vibrations.stream().anyMatch(t -> nearest(t, n.when))) {
                alerts.add("vibration");
            }
            out.append("  ").append(shadowOf(n).getContentTitle()).append(": ").append(shadowOf(n).getContentText())
                    .append(alerts.isEmpty() ? " (silent)" : " (" + String.join(", ", alerts) + ")").append('\n');
        }
        return out.toString();
    }

    /** Whether, of all the postings seen, this one (when) is the nearest to the time t, within 2 s. */
    private boolean nearest(long t, long when) {
        return Math.abs(t - when) < 2000 && postings.stream().noneMatch(other -> Math.abs(t - other) < Math.abs(t - when));
    }

    /**
     * Whether the player played the app's own sound (a resource), not a voice note (a file), and
     * was released: its position moved, then it ended.
     */
    private static boolean played(org.robolectric.shadows.ShadowMediaPlayer player) {
        return player.getDataSource() != null && player.getCurrentPositionRaw() > 0
                && player.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.END
                && org.robolectric.util.ReflectionHelpers.getField(player.getDataSource(), "dataSource").toString().startsWith("android.resource://");
    }

    /** Taps the latest notification: the screen that its intent names opens. */
    public AppDriver openNotification() {
        android.app.Notification latest = posted().get(0);
        for (android.app.Notification n : posted()) {
            if (n.when > latest.when) {
                latest = n;
            }
        }
        return start(shadowOf(latest.contentIntent).getSavedIntent());
    }
}
