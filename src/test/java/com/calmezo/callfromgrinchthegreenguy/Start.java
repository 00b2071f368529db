/*
 * Runs the launch activity once with a scripted list of taps and fakes the rest of the phone, so
 * the chat can be tried from the command line without a device. run sets up the media, Picasso and
 * the fake apps before it builds the launch activity. For each tap it clicks the view on the
 * screen in front, records any new toast, lets answer deliver camera results and open the app's
 * own screens, and then moves the clock on. toasts and started collect output along the way and
 * are printed after the chat window's views, and the saved picture is of whichever screen answer
 * left in front.
 */
package com.calmezo.callfromgrinchthegreenguy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, which stands in for the phone, and does the phone's part:
 * Picasso's content provider, the speaker (a media-info provider), a camera app and a text share
 * target (-Dapps=none leaves both out). Taps the views named by -Dtaps ("back" is the system back),
 * letting 30 s pass after each, then prints the screen, the toasts and the activities started, and
 * writes the last screen to -Dscreen.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtaps=send1,send5
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    /**
     * Text of the newest toast after each tap that showed one; a tap that shows two toasts records
     * only the latest.
     */
    private final List<String> toasts = new ArrayList<>();
    /**
     * One line per started activity: its class or action, then its data, camera output and shared
     * text.
     */
    private final List<String> started = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        startPicasso();
        // Any value other than none, including no property at all, installs both apps.
        if (!"none".equals(System.getProperty("apps"))) {
            installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
            installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "share");
        }

        // The launch class is read from the package's launch intent rather than named here, so the
        // run starts on the screen the phone would open.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity chat = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Activity screen = chat;
        // A missing taps property gives one empty string, which is skipped, so the run just opens
        // the first screen.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            // Looked up on the screen now in front, which may be a waiting screen after a call;
            // getIdentifier returns 0 for an unknown name.
            View view = screen.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
            int toastCount = ShadowToast.shownToastCount();
            // back is checked first, so it works whether or not a view has that id.
            if (tap.equals("back")) {
                screen.onBackPressed();
            } else if (view == null || view.getVisibility() != View.VISIBLE) {
                System.out.println("no visible " + tap + " to tap");
                continue;
            } else {
                view.performClick();
            }
            if (ShadowToast.shownToastCount() > toastCount) toasts.add(ShadowToast.getTextOfLatestToast());
            // Runs before the clock moves, so a camera photo is delivered within the same 30 s.
            screen = answer(screen);
            // 30 s of the app's clock, in steps that give Picasso's threads real time to load pictures.
            for (int step = 0; step < 300; step++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }

        // Always the chat's window, even when another screen is in front, so the transcript is
        // what gets printed.
        printViews(chat.getWindow().getDecorView());
        for (String toast : toasts) System.out.println("toast: " + toast);
        for (String intent : started) System.out.println("started: " + intent);
        System.out.println("chat closed: " + chat.isFinishing());

        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Creates Picasso's content provider, which Android starts from the manifest before the app. */
    static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".com.squareup.picasso");
    }

    /** Registers another app on the phone that takes the intent. */
    static void installApp(Intent intent, String name) {
        // A ResolveInfo with a made-up package phone.NAME and activity phone.NAME.Main is enough
        // for the package manager to report a match for the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "phone." + name;
        info.activityInfo.name = "phone." + name + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Plays Android's part for what the screen started; returns the screen now in front. */
    private Activity answer(Activity screen) throws Exception {
        ShadowActivity.IntentForResult next;
        // Loops until the shadow has no more recorded starts.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            started.add((intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction())
                    + (intent.getData() != null ? " " + intent.getData() : "")
                    + (intent.hasExtra(MediaStore.EXTRA_OUTPUT) ? " output " + intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : "")
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text: " + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
            // Acts as the camera: writes a 400 x 300 JPEG in one flat colour to the output the
            // chat passed, then returns RESULT_OK with an empty intent.
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.rgb(120, 144, 156));
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, new Intent());
            } else if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(screen.getPackageName())) {
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
            }
        }
        return screen;
    }

    private static void printViews(View view) {
        // Hidden views are left out, along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TableRow) {
            TableRow row = (TableRow) view;
            // A TableRow is one chat line: END gravity marks it as me and any other gravity as
            // them, followed by its children on the same line.
            StringBuilder line = new StringBuilder(
                    ((LinearLayout.LayoutParams) row.getLayoutParams()).gravity == Gravity.END ? "me:  " : "them:");
            for (int i = 0; i < row.getChildCount(); i++) line.append(describe(row.getChildAt(i)));
            System.out.println(line);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i));
        } else {
            String text = describe(view);
            if (!text.isEmpty()) System.out.println(text.trim());
        }
    }

    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons are checked before TextView, which Button extends, so they print in brackets.
        if (view instanceof Button) return " [" + ((Button) view).getText() + "]";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : " " + text;
        }
        if (view instanceof ProgressBar) return " [loading]";
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // An ImageView with an id prints its id's name, one of a subclass prints as (avatar),
            // and a plain one prints its bitmap's size once loaded.
            if (view.getId() != View.NO_ID) return " [" + view.getResources().getResourceEntryName(view.getId()) + "]";
            if (view.getClass() != ImageView.class) return " (avatar)";
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return " [picture " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]";
            }
        }
        return "";
    }
}
