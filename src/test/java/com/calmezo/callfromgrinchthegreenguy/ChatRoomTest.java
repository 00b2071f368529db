/*
 * Drives the chat screen under Robolectric with the main looper paused, so replies, the typing
 * status, sounds and picture loads happen only when idle advances the clock. Each test opens a
 * fresh ChatRoom and taps views by id. It then checks the rows in chatLayout, the send buttons,
 * the end icons, the players captured as ShadowMediaPlayer objects and the intents the screen
 * starts. Other apps on the phone are faked with Start.installApp, and the tests rely on about 3 s
 * to Typing... and 6 s to a reply.
 */
package com.calmezo.callfromgrinchthegreenguy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chatdata.ChatScript.ReplyMessages;
import chatdata.ChatScript.SentMessages;

import com.calmezo.callfromgrinchthegreenguy.Activities.ChatRoom;
import com.calmezo.callfromgrinchthegreenguy.Waiting.WaintingVideo;
import com.calmezo.callfromgrinchthegreenguy.Waiting.WaitingCall;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatRoomTest {
    private static final String PACKAGE = "com.calmezo.callfromgrinchthegreenguy";
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + PACKAGE;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ChatRoom chat;

    @Before
    public void openChat() {
        // Gives every data source a 300 ms length and no preparation delay, so each created player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects each player in the order it is created, so last(players) is the newest sound;
        // ApplicationHelper holds only one at a time.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Must run before the activity is built, because the chat's pictures load through Picasso
        // and nothing starts its provider here otherwise.
        Start.startPicasso();
        chat = Robolectric.buildActivity(ChatRoom.class).setup().get();
    }

    @Test
    public void openShowsNameScriptButtonsAndNoEndIcons() {
        assertEquals(chat.getString(R.string.chat_name), chat.nameText.getText().toString());
        assertEquals("online", chat.typingText.getText().toString());
        assertEquals(SentMessages.send1, chat.sendButton1.getText().toString());
        assertEquals(SentMessages.send2, chat.sendButton2.getText().toString());
        // send21 to send30 are empty in ChatScript, so only the first 20 buttons may show.
        for (int i = 1; i <= 30; i++) assertEquals(i > 20 ? View.GONE : View.VISIBLE, button(i).getVisibility());
        assertEndIcons(View.GONE);
    }

    @Test
    public void sendLineShowsItThenTypingThenReply() {
        tap(R.id.send1);
        // One send adds two rows to chatLayout and its reply two more, as the count of 4 below
        // shows; bubbles() keeps only the rows that have text.
        assertEquals(2, chat.chatLayout.getChildCount());
        assertEquals(Arrays.asList(SentMessages.send1), bubbles());
        // A used button hides, so each step can be taken only once.
        assertEquals(View.GONE, chat.sendButton1.getVisibility());
        assertPlaying(R.raw.ring_msg_send);
        // At 3 s the status has turned to Typing...; by 6 s the reply is shown and the status
        // reads online again.
        idle(3);
        assertEquals("Typing...", chat.typingText.getText().toString());
        idle(3);
        assertEquals(4, chat.chatLayout.getChildCount());
        assertEquals(Arrays.asList(SentMessages.send1, ReplyMessages.reply1), bubbles());
        assertPlaying(R.raw.ring_msg_reveiver);
        assertEquals("online", chat.typingText.getText().toString());

        tap(R.id.send2);
        idle(6);
        assertEquals(Arrays.asList(SentMessages.send1, ReplyMessages.reply1, SentMessages.send2, ReplyMessages.reply2), bubbles());
    }

    @Test
    public void pictureRepliesShowAfterSpinnerThenFollowUp() throws Exception {
        // send5 is tapped at 0 s and send10 at 5 s, so the two picture replies load at the same
        // time; at 6 s reply5 is the newest text.
        tap(R.id.send5);
        idle(5);
        tap(R.id.send10);
        idle(1);
        assertEquals(ReplyMessages.reply5, last(bubbles()));
        idle(6);
        // At 12 s the newest row is send5's picture row: child 0 is the image, still hidden, and
        // child 1 is the spinner, still showing.
        ViewGroup first = (ViewGroup) chat.chatLayout.getChildAt(chat.chatLayout.getChildCount() - 1);
        assertEquals(View.GONE, first.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, first.getChildAt(1).getVisibility());
        // By 20 s the first picture shows sender_img1; the follow-ups are the newest texts at 24 s
        // and at 30 s.
        idle(8);
        assertEquals(View.VISIBLE, first.getChildAt(0).getVisibility());
        assertShows((ImageView) first.getChildAt(0), R.drawable.sender_img1);
        idle(4);
        assertEquals(SentMessages.send5FollowUp, last(bubbles()));
        idle(6);
        assertEquals(SentMessages.send10FollowUp, last(bubbles()));
        // Each picture row's own spinner goes, even where two pictures load at once.
        List<ImageView> pictures = new ArrayList<>();
        for (int i = 0; i < chat.chatLayout.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) chat.chatLayout.getChildAt(i);
            // Picture rows are those whose second child is a ProgressBar; bubbles() skips them
            // because their first child is an ImageView.
            if (row.getChildCount() > 1 && row.getChildAt(1) instanceof ProgressBar) {
                assertEquals(View.GONE, row.getChildAt(1).getVisibility());
                pictures.add((ImageView) row.getChildAt(0));
            }
        }
        assertEquals(2, pictures.size());
        assertShows(pictures.get(1), R.drawable.sender_img2);
    }

    @Test
    public void storeLinkReplyOpensStorePage() {
        tap(R.id.send18);
        idle(6);
        // The shown reply is reply18 with the package appended, and tapping its row starts a view
        // intent to the market details page, not to the web page.
        assertEquals(ReplyMessages.reply18 + PACKAGE, last(bubbles()));
        chat.chatLayout.getChildAt(chat.chatLayout.getChildCount() - 1).performClick();
        Intent store = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
    }

    @Test
    public void endIconsSlideInOnceEveryButtonIsUsed() {
        // Buttons 1 to 19 leave the end icons hidden; only the twentieth, the last one with a
        // line, brings them in.
        for (int i = 1; i < 20; i++) tap(button(i).getId());
        assertEndIcons(View.GONE);
        tap(R.id.send20);
        assertEndIcons(View.VISIBLE);
    }

    @Test
    public void repeatCancelsRepliesEmptiesCacheAndBringsButtonsBack() throws Exception {
        // A file left in the camera cache folder, which the repeat button is expected to delete.
        File old = cameraFile("old.jpg");
        sendAll();
        tap(R.id.repeat);
        // 60 s is far past every reply's delay, so reply20 not showing means the pending replies
        // were cancelled, not just late.
        idle(60);
        assertFalse(bubbles().contains(ReplyMessages.reply20));
        assertFalse(old.exists());
        // State END means the last player was released, so its sound stopped.
        assertEquals(ShadowMediaPlayer.State.END, last(players).getState());
        assertEndIcons(View.GONE);
        for (int i = 1; i <= 30; i++) assertEquals(i > 20 ? View.GONE : View.VISIBLE, button(i).getVisibility());
    }

    @Test
    public void callOpensWaitingCallAndClosesChat() {
        tap(R.id.send1);
        // Tapped right after send1, before its reply is due; the 10 s wait below proves the
        // closing chat adds nothing more.
        tap(R.id.mCall);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(WaitingCall.class.getName(), call.getComponent().getClassName());
        assertTrue(chat.isFinishing());
        idle(10);
        assertEquals(Arrays.asList(SentMessages.send1), bubbles());
        // The waiting screen is built from the started intent and must show the chat's name.
        assertWaitingScreen(Robolectric.buildActivity(WaitingCall.class, call).setup().get());
    }

    @Test
    public void videoAgainOpensWaitingVideoAndClosesChat() {
        sendAll();
        tap(R.id.video2);
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(WaintingVideo.class.getName(), video.getComponent().getClassName());
        assertTrue(chat.isFinishing());
        assertWaitingScreen(Robolectric.buildActivity(WaintingVideo.class, video).setup().get());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() {
        sendAll();
        // Makes startActivity fail when no app takes the intent. With only a browser registered
        // for the web page, the market intent fails and the chat has to fall back to the web page.
        shadowOf(chat.getApplication()).checkActivities(true);
        Start.installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), "browser");
        tap(R.id.rate_us2);
        assertEquals(STORE_PAGE, shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTextOrSaysNoApp() {
        sendAll();
        tap(R.id.share_app2);
        // No share target is installed yet, so the chat shows a toast instead of starting
        // anything.
        assertTrue(ShadowToast.showedToast("There is no app available for this task"));
        assertNull(shadowOf(chat).getNextStartedActivity());

        Start.installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "share");
        tap(R.id.share_app2);
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text opens with the app name and a fixed tagline and closes with the web
        // store page.
        assertTrue(text.startsWith(chat.getString(R.string.app_name) + " : Make funny chat and prank with your friends & family"));
        assertTrue(text.endsWith(STORE_PAGE));
    }

    /** One test: FileProvider keeps the first cache folder it sees, and each test has its own. */
    @Test
    public void photoFromCameraShowsTurnedAndCroppedThenReply() throws Exception {
        // With no camera app, the chat only shows a toast and starts nothing.
        tap(R.id.camera_btn);
        assertTrue(ShadowToast.showedToast("Can't Open Camera"));
        assertNull(shadowOf(chat).getNextStartedActivity());

        File old = cameraFile("old.jpg");
        Start.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        tap(R.id.camera_btn);
        // Opening the camera empties the cache folder, so the file made beforehand is gone.
        assertFalse(old.exists());
        assertTrue(ShadowToast.showedToast("Open Camera"));
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Request code 0; the output is a content URI under the app's provider, in a camera
        // folder, with a numeric .jpg name.
        assertTrue(output.toString(), output.toString().matches("content://" + PACKAGE + "\\.provider/camera/\\d+\\.jpg"));

        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture adds no row.
        assertEquals(0, chat.chatLayout.getChildCount());

        // A wide photo, red above and blue below; turned 90 degrees, red is on the right.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Fills rows 0 to 149, the top half of the 300-pixel height, with red.
        photo.setPixels(filled(400 * 150, Color.RED), 0, 400, 0, 0, 400, 150);
        try (OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries an empty intent, so the photo can only come from the output file
        // written above.
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        ViewGroup row = (ViewGroup) chat.chatLayout.getChildAt(chat.chatLayout.getChildCount() - 1);
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        idle(8);
        assertEquals(View.GONE, row.getChildAt(1).getVisibility());
        Bitmap shown = shownInBox((ImageView) row.getChildAt(0));
        // Sampled 10 px in from each side at mid height; shownInBox has already checked that the
        // picture was cut to the box.
        assertEquals(Color.BLUE, shown.getPixel(10, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 10, shown.getHeight() / 2));
        assertEquals("Typing...", chat.typingText.getText().toString());
        // 16 more seconds bring one of the photo replies, and the status returns to online.
        idle(16);
        assertTrue(Arrays.asList(ReplyMessages.photoReplies).contains(last(bubbles())));
        assertEquals("online", chat.typingText.getText().toString());

        // The camera opened soon after a send keeps that send's reply coming.
        tap(R.id.send1);
        idle(1);
        // The camera app is installed but no result is sent back, so the chat sees only the start.
        tap(R.id.camera_btn);
        idle(6);
        assertEquals(ReplyMessages.reply1, last(bubbles()));
        assertEquals("online", chat.typingText.getText().toString());
    }

    @Test
    public void backClosesChatStopsSoundAndCancelsReplies() {
        tap(R.id.send1);
        tap(R.id.mBack);
        assertTrue(chat.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, last(players).getState());
        idle(10);
        assertEquals(Arrays.asList(SentMessages.send1), bubbles());

        ChatRoom again = Robolectric.buildActivity(ChatRoom.class).setup().get();
        again.sendButton1.performClick();
        // The system back must act like the back view: finish the screen and stop the sound.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, last(players).getState());
    }

    private void tap(int id) {
        chat.findViewById(id).performClick();
    }

    private void idle(int seconds) {
        // Advances the paused main looper's clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private View button(int step) {
        // Finds button sendN by its resource name; ids send1 to send30 all exist, including the
        // empty steps.
        return chat.findViewById(chat.getResources().getIdentifier("send" + step, "id", PACKAGE));
    }

    private void sendAll() {
        // Taps every button that has a line, one right after another, so their replies are still
        // pending when the test goes on.
        for (int i = 1; i <= 20; i++) tap(button(i).getId());
    }

    private File cameraFile(String name) throws Exception {
        // A new file in the camera folder of the external cache; assertTrue fails if the file
        // already exists.
        File file = new File(chat.getExternalCacheDir(), "camera/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /** The first text of each bubble in the chat, in order. */
    private List<String> bubbles() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chat.chatLayout.getChildCount(); i++) {
            View first = ((ViewGroup) chat.chatLayout.getChildAt(i)).getChildAt(0);
            // Rows whose first child is not a TextView, or is an empty one, are skipped, so
            // picture rows add nothing.
            if (first instanceof TextView && ((TextView) first).length() > 0) texts.add(((TextView) first).getText().toString());
        }
        return texts;
    }

    private void assertPlaying(int rawId) {
        ShadowMediaPlayer player = last(players);
        // A raw resource plays from its android.resource URI, and the player must be started, not
        // just created.
        assertEquals(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + rawId), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    private void assertEndIcons(int visibility) {
        for (int id : new int[]{R.id.repeat, R.id.call2, R.id.video2, R.id.rate_us2, R.id.share_app2}) {
            assertEquals(visibility, chat.findViewById(id).getVisibility());
        }
    }

    private void assertShows(ImageView view, int drawableId) throws InterruptedException {
        Bitmap shown = shownInBox(view);
        Bitmap source = BitmapFactory.decodeResource(chat.getResources(), drawableId);
        // Compares only the centre pixel of the source and of the shown picture, so any picture
        // with a matching middle passes.
        assertEquals(source.getPixel(source.getWidth() / 2, source.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * The picture a view shows, checked to be cut to the chat's _170sdp x _180sdp box. Picasso loads
     * it on its own threads and hands it over after 200 ms of the app's clock, so this waits up to
     * 3 s, letting the clock run as long.
     */
    private Bitmap shownInBox(ImageView view) throws InterruptedException {
        // The real sleeps let Picasso's threads work while the app clock moves along with them; if
        // nothing arrives after 300 tries, getBitmap below throws on the null drawable.
        for (int i = 0; i < 300 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(chat.getResources().getDimensionPixelSize(R.dimen._170sdp), shown.getWidth());
        assertEquals(chat.getResources().getDimensionPixelSize(R.dimen._180sdp), shown.getHeight());
        return shown;
    }

    private static void assertWaitingScreen(Activity screen) {
        // The first child of the content frame is the layout's root view; its second child holds
        // the name.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.chat_name), ((TextView) layout.getChildAt(1)).getText().toString());
    }

    private static int[] filled(int count, int color) {
        int[] pixels = new int[count];
        Arrays.fill(pixels, color);
        return pixels;
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list, so a test that expects a player or a
        // bubble fails when there is none.
        return list.get(list.size() - 1);
    }
}
