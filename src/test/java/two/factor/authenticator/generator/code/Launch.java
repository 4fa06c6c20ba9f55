package two.factor.authenticator.generator.code;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;
import standin.DriveServer;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): Android's host here is Robolectric. Starts the stand-in backend
 * (stubs/standin) and points the app at it (system property security.backend), the same for the
 * stand-in Google Drive (security.drive.root.url), starts the launcher activity as the
 * launcher does, runs the main looper until the program has moved on to its next screen, prints that screen
 * and its visible texts and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(new File("stubs/standin/backend.json"), 0);
        String unstarted = System.setProperty("security.backend", backend.url());
        System.out.println("Stand-in backend: " + backend.url());
        DriveServer drive = DriveServer.start(0);
        System.setProperty(GoogleDriveActivity.DRIVE_ROOT_URL_PROPERTY, drive.url());
        System.out.println("Stand-in Google Drive: " + drive.url());
        Activity screen = launch(10_000);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) System.out.println("  " + text);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
        if (unstarted == null) System.clearProperty("security.backend");
        else System.setProperty("security.backend", unstarted);
        backend.stop();
        System.clearProperty(GoogleDriveActivity.DRIVE_ROOT_URL_PROPERTY);
        drive.stop();
    }

    /**
     * Starts the intent's activity and runs the looper (100 ms a step) until it starts another one, which is started
     * and returned; gives up after maxMillis of real time (network answers come on real threads).
     */
    static Activity startAndFollow(Intent intent, long maxMillis) throws Exception {
        Activity first = start(intent);
        for (long begin = System.currentTimeMillis(); System.currentTimeMillis() - begin < maxMillis; ) {
            Intent next = shadowOf(first).getNextStartedActivity();
            // Started intents are shared by all activities; a permission prompt has no component.
            if (next != null && next.getComponent() != null) return start(next);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return first;
    }

    /** Starts the launcher activity as the launcher does and follows it to the next screen. */
    static Activity launch(long maxMillis) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return startAndFollow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), maxMillis);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (and its clock) for a moment while background threads answer. */
    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A row of the main screen's token list, once the list's loader (a background thread) has answered. */
    static View tokenRow(Activity main, int position) throws Exception {
        settle();
        RecyclerView list = main.findViewById(R.id.recycler_token_item);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a token row's menu and picks the item at once: the looper is not run while the popup shows, as
     * Robolectric's frames can then re-align it to its anchor without end.
     */
    static void rowMenu(View row, int itemId) {
        row.findViewById(R.id.img_token_more).performClick();
        NavigationView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.navigation_view);
        menu.getMenu().performIdentifierAction(itemId, 0);
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
