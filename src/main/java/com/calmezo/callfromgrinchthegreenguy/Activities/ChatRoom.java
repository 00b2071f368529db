/*
 * Runs a scripted chat screen: thirty buttons carry the user's lines. Tapping one posts that line
 * as a sent bubble, hides the button and schedules the canned reply on the shared handler after
 * fixed delays. Button labels and replies come from ChatScript, and a script entry that is empty
 * leaves its button hidden, so the script decides how long the conversation is. Each message is
 * built as two TableRows appended to chatLayout, an avatar row and a bubble row, and the current*
 * fields point at the views built most recently. Camera photos are written through a FileProvider
 * Uri into an external cache folder and return via onActivityResult as a sent image, which later
 * draws a random reply. When every button is gone the end-of-chat icons slide in, and
 * clearChatState cancels pending replies before the screen restarts or closes.
 */
package com.calmezo.callfromgrinchthegreenguy.Activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import base.BaseActivity;

import chatdata.ChatScript;

import com.calmezo.callfromgrinchthegreenguy.MyApplication.ApplicationHelper;
import com.calmezo.callfromgrinchthegreenguy.R;
import com.calmezo.callfromgrinchthegreenguy.Waiting.WaintingVideo;
import com.calmezo.callfromgrinchthegreenguy.Waiting.WaitingCall;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Random;

public class ChatRoom extends BaseActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before the status text switches to "Typing..." after a text message is
     * sent.
     */
    public int typingDelay = 3000;
    /**
     * Computed once at construction from typingDelay, so 3000 * 2 = 6000 ms; assigning typingDelay
     * later does not change it. Replies to text messages arrive at this offset.
     */
    public int replyDelay = typingDelay * 2;
    /**
     * 6000 + 2000 = 8000 ms. Used as the spinner time before an image is revealed, and multiplied
     * for later steps in sendAutoImage and addSenderImage.
     */
    public int imageDelay = replyDelay + 2000;

    /**
     * Shared queue for scheduled chat steps, which clearChatState empties with
     * removeCallbacksAndMessages(null). Runnables posted on a new Handler elsewhere are not in
     * this queue and survive that call.
     */
    public Handler handler = new Handler();

    /**
     * Button n shows ChatScript.SentMessages.sendN and is bound to view id sendN. The same index
     * links setButtonLabels, showNonEmptyButtons, resetButtons, showEndIconsIfAllSent,
     * bindSendButtons and onSendClicked, so adding a button means editing each of them.
     */
    public Button
            sendButton1, sendButton2, sendButton3, sendButton4, sendButton5,
            sendButton6, sendButton7, sendButton8, sendButton9, sendButton10,
            sendButton11, sendButton12, sendButton13, sendButton14, sendButton15,
            sendButton16, sendButton17, sendButton18, sendButton19, sendButton20,
            sendButton21, sendButton22, sendButton23, sendButton24, sendButton25,
            sendButton26, sendButton27, sendButton28, sendButton29, sendButton30;

    /**
     * currentBodyText is reassigned for every row built, so it only refers to the text of the
     * latest bubble or avatar row.
     */
    public TextView typingText, nameText, currentBodyText, currentTimeText;
    public String currentTime;
    public ScrollView scrollView;
    /**
     * Overwritten on each slideInView call, so it holds only the animation loaded last.
     */
    public Animation animation;
    /**
     * The first four are header actions. The last five are end-of-chat actions:
     * showEndIconsIfAllSent slides them in and the repeat case hides them again.
     */
    public ImageView callIcon, videoIcon, cameraIcon, backIcon, repeatIcon, callAgainIcon, videoAgainIcon, rateUsIcon, shareAppIcon;
    /**
     * Static, so it belongs to the class rather than to one ChatRoom instance. openCamera sets it,
     * and onActivityResult rebuilds the same Uri from it after the camera returns.
     */
    public static String photoFileName;
    public CircleImageView currentAvatar;
    public LinearLayout chatLayout;
    /**
     * Points at the row added most recently. addReceiverMessage relies on this when it attaches
     * the tap listener after building the bubble row.
     */
    public TableRow currentRow;
    /**
     * Overwritten by each image insert. The delayed reveal uses a local copy, so the spinner
     * hidden is the one belonging to its own row.
     */
    public ProgressBar imageProgress;
    /**
     * Set in onCreate, onResume and initApplication; only initApplication also registers this
     * activity with it.
     */
    public ApplicationHelper app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room);

        // Order matters here. The buttons must be bound before setButtonLabels and
        // showNonEmptyButtons dereference them, and the labels are set before visibility is
        // decided from the same script strings.
        bindSendButtons();
        bindHeaderViews();

        setButtonLabels();
        showNonEmptyButtons();

        app = (ApplicationHelper) getApplicationContext();
    }

    /**
     * Registers this activity with the application object. Called by the repeat, call-again and
     * video-again cases and the header video case, but not by onCreate.
     */
    public void initApplication() {
        app = (ApplicationHelper) getApplicationContext();
        app.register(this);
    }

    /**
     * Cancels every pending step on the shared handler, so no queued typing status or reply
     * appears afterward. It also stops sound played through ApplicationHelper and deletes the
     * files in the camera cache folder. Runnables on separate Handlers, such as image reveals and
     * animateView's size restore, still run.
     */
    public final void clearChatState() {
        handler.removeCallbacksAndMessages(null);
        ApplicationHelper.stopSound();
        clearCameraCache(getApplicationContext());
    }

    /**
     * A button stays visible only when its script text is non-empty. Empty entries are GONE from
     * the start, so showEndIconsIfAllSent counts them as already used.
     */
    public final void showNonEmptyButtons() {
        // Each call checks the script string with isEmpty, so every sendN entry must be non-null
        // or this throws NullPointerException.
        updateButtonVisibility(ChatScript.SentMessages.send1, sendButton1);
        updateButtonVisibility(ChatScript.SentMessages.send2, sendButton2);
        updateButtonVisibility(ChatScript.SentMessages.send3, sendButton3);
        updateButtonVisibility(ChatScript.SentMessages.send4, sendButton4);
        updateButtonVisibility(ChatScript.SentMessages.send5, sendButton5);
        updateButtonVisibility(ChatScript.SentMessages.send6, sendButton6);
        updateButtonVisibility(ChatScript.SentMessages.send7, sendButton7);
        updateButtonVisibility(ChatScript.SentMessages.send8, sendButton8);
        updateButtonVisibility(ChatScript.SentMessages.send9, sendButton9);
        updateButtonVisibility(ChatScript.SentMessages.send10, sendButton10);
        updateButtonVisibility(ChatScript.SentMessages.send11, sendButton11);
        updateButtonVisibility(ChatScript.SentMessages.send12, sendButton12);
        updateButtonVisibility(ChatScript.SentMessages.send13, sendButton13);
        updateButtonVisibility(ChatScript.SentMessages.send14, sendButton14);
        updateButtonVisibility(ChatScript.SentMessages.send15, sendButton15);
        updateButtonVisibility(ChatScript.SentMessages.send16, sendButton16);
        updateButtonVisibility(ChatScript.SentMessages.send17, sendButton17);
        updateButtonVisibility(ChatScript.SentMessages.send18, sendButton18);
        updateButtonVisibility(ChatScript.SentMessages.send19, sendButton19);
        updateButtonVisibility(ChatScript.SentMessages.send20, sendButton20);
        updateButtonVisibility(ChatScript.SentMessages.send21, sendButton21);
        updateButtonVisibility(ChatScript.SentMessages.send22, sendButton22);
        updateButtonVisibility(ChatScript.SentMessages.send23, sendButton23);
        updateButtonVisibility(ChatScript.SentMessages.send24, sendButton24);
        updateButtonVisibility(ChatScript.SentMessages.send25, sendButton25);
        updateButtonVisibility(ChatScript.SentMessages.send26, sendButton26);
        updateButtonVisibility(ChatScript.SentMessages.send27, sendButton27);
        updateButtonVisibility(ChatScript.SentMessages.send28, sendButton28);
        updateButtonVisibility(ChatScript.SentMessages.send29, sendButton29);
        updateButtonVisibility(ChatScript.SentMessages.send30, sendButton30);
    }

    /**
     * Called at the end of bindHeaderViews, once nameText has been bound.
     */
    public final void showChatName() {
        nameText.setText(getString(R.string.chat_name));
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the ActivityNotFoundException is
     * caught and the same package id is opened as a page on the Play Store website instead.
     */
    public void openRateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Builds plain text naming the app plus a store link made from getPackageName, addressed to
     * any app that handles ACTION_SEND.
     */
    public final void shareApp() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " : Make funny chat and prank with your friends & family"
                + "\n\nDownload Link : \n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        sharingIntent.setType("text/plain");

        // The availability check keeps startActivity from being called when nothing can receive
        // the intent; a toast is shown instead.
        if (isIntentAvailable(sharingIntent))
            startActivity(sharingIntent);
        else
            Toast.makeText(getApplicationContext(), "There is no app available for this task", Toast.LENGTH_SHORT).show();
    }

    /**
     * Slides every button in, then showNonEmptyButtons hides those with empty script text again.
     * Without that second pass, empty buttons would stay visible with blank labels. Chat rows
     * already in chatLayout are left in place.
     */
    public final void resetButtons() {
        showButton(sendButton1);
        showButton(sendButton2);
        showButton(sendButton3);
        showButton(sendButton4);
        showButton(sendButton5);
        showButton(sendButton6);
        showButton(sendButton7);
        showButton(sendButton8);
        showButton(sendButton9);
        showButton(sendButton10);
        showButton(sendButton11);
        showButton(sendButton12);
        showButton(sendButton13);
        showButton(sendButton14);
        showButton(sendButton15);
        showButton(sendButton16);
        showButton(sendButton17);
        showButton(sendButton18);
        showButton(sendButton19);
        showButton(sendButton20);
        showButton(sendButton21);
        showButton(sendButton22);
        showButton(sendButton23);
        showButton(sendButton24);
        showButton(sendButton25);
        showButton(sendButton26);
        showButton(sendButton27);
        showButton(sendButton28);
        showButton(sendButton29);
        showButton(sendButton30);

        showNonEmptyButtons();
    }

    // Once every send button has been used, reveal the end-of-chat actions.
    public void showEndIconsIfAllSent() {
        // Only GONE counts; a button that is VISIBLE or INVISIBLE keeps this false. hideButton
        // runs this check after each send, so it becomes true right after the last remaining
        // button is hidden. Buttons hidden from the start count as well.
        boolean allHidden =
                sendButton1.getVisibility() == View.GONE &&
                        sendButton2.getVisibility() == View.GONE &&
                        sendButton3.getVisibility() == View.GONE &&
                        sendButton4.getVisibility() == View.GONE &&
                        sendButton5.getVisibility() == View.GONE &&
                        sendButton6.getVisibility() == View.GONE &&
                        sendButton7.getVisibility() == View.GONE &&
                        sendButton8.getVisibility() == View.GONE &&
                        sendButton9.getVisibility() == View.GONE &&
                        sendButton10.getVisibility() == View.GONE &&
                        sendButton11.getVisibility() == View.GONE &&
                        sendButton12.getVisibility() == View.GONE &&
                        sendButton13.getVisibility() == View.GONE &&
                        sendButton14.getVisibility() == View.GONE &&
                        sendButton15.getVisibility() == View.GONE &&
                        sendButton16.getVisibility() == View.GONE &&
                        sendButton17.getVisibility() == View.GONE &&
                        sendButton18.getVisibility() == View.GONE &&
                        sendButton19.getVisibility() == View.GONE &&
                        sendButton20.getVisibility() == View.GONE &&
                        sendButton21.getVisibility() == View.GONE &&
                        sendButton22.getVisibility() == View.GONE &&
                        sendButton23.getVisibility() == View.GONE &&
                        sendButton24.getVisibility() == View.GONE &&
                        sendButton25.getVisibility() == View.GONE &&
                        sendButton26.getVisibility() == View.GONE &&
                        sendButton27.getVisibility() == View.GONE &&
                        sendButton28.getVisibility() == View.GONE &&
                        sendButton29.getVisibility() == View.GONE &&
                        sendButton30.getVisibility() == View.GONE;

        if (allHidden) {
            // Each icon becomes VISIBLE at once while the bottom_up animation plays on it.
            slideInView(repeatIcon);
            slideInView(callAgainIcon);
            slideInView(videoAgainIcon);
            slideInView(rateUsIcon);
            slideInView(shareAppIcon);
        }
    }

    /**
     * Sets each label from its script string and gives each button a rounded bg_app2 background.
     * Empty strings are set too; showNonEmptyButtons hides those buttons afterward.
     */
    public final void setButtonLabels() {
        sendButton1.setText(ChatScript.SentMessages.send1);
        sendButton2.setText(ChatScript.SentMessages.send2);
        sendButton3.setText(ChatScript.SentMessages.send3);
        sendButton4.setText(ChatScript.SentMessages.send4);
        sendButton5.setText(ChatScript.SentMessages.send5);
        sendButton6.setText(ChatScript.SentMessages.send6);
        sendButton7.setText(ChatScript.SentMessages.send7);
        sendButton8.setText(ChatScript.SentMessages.send8);
        sendButton9.setText(ChatScript.SentMessages.send9);
        sendButton10.setText(ChatScript.SentMessages.send10);
        sendButton11.setText(ChatScript.SentMessages.send11);
        sendButton12.setText(ChatScript.SentMessages.send12);
        sendButton13.setText(ChatScript.SentMessages.send13);
        sendButton14.setText(ChatScript.SentMessages.send14);
        sendButton15.setText(ChatScript.SentMessages.send15);
        sendButton16.setText(ChatScript.SentMessages.send16);
        sendButton17.setText(ChatScript.SentMessages.send17);
        sendButton18.setText(ChatScript.SentMessages.send18);
        sendButton19.setText(ChatScript.SentMessages.send19);
        sendButton20.setText(ChatScript.SentMessages.send20);
        sendButton21.setText(ChatScript.SentMessages.send21);
        sendButton22.setText(ChatScript.SentMessages.send22);
        sendButton23.setText(ChatScript.SentMessages.send23);
        sendButton24.setText(ChatScript.SentMessages.send24);
        sendButton25.setText(ChatScript.SentMessages.send25);
        sendButton26.setText(ChatScript.SentMessages.send26);
        sendButton27.setText(ChatScript.SentMessages.send27);
        sendButton28.setText(ChatScript.SentMessages.send28);
        sendButton29.setText(ChatScript.SentMessages.send29);
        sendButton30.setText(ChatScript.SentMessages.send30);

        styleRoundButton(sendButton1);
        styleRoundButton(sendButton2);
        styleRoundButton(sendButton3);
        styleRoundButton(sendButton4);
        styleRoundButton(sendButton5);
        styleRoundButton(sendButton6);
        styleRoundButton(sendButton7);
        styleRoundButton(sendButton8);
        styleRoundButton(sendButton9);
        styleRoundButton(sendButton10);
        styleRoundButton(sendButton11);
        styleRoundButton(sendButton12);
        styleRoundButton(sendButton13);
        styleRoundButton(sendButton14);
        styleRoundButton(sendButton15);
        styleRoundButton(sendButton16);
        styleRoundButton(sendButton17);
        styleRoundButton(sendButton18);
        styleRoundButton(sendButton19);
        styleRoundButton(sendButton20);
        styleRoundButton(sendButton21);
        styleRoundButton(sendButton22);
        styleRoundButton(sendButton23);
        styleRoundButton(sendButton24);
        styleRoundButton(sendButton25);
        styleRoundButton(sendButton26);
        styleRoundButton(sendButton27);
        styleRoundButton(sendButton28);
        styleRoundButton(sendButton29);
        styleRoundButton(sendButton30);
    }
    /**
     * Builds the row that comes before each received bubble: the avatar at index 0, then a text
     * view with no text. currentRow, currentBodyText and currentAvatar are left pointing at these
     * views until the caller reassigns them.
     */
    public void addReceiverAvatarRow() {
        currentRow = (TableRow) getLayoutInflater().inflate(R.layout.receiver_row, chatLayout, false);
        currentBodyText = (TextView) getLayoutInflater().inflate(R.layout.sender_body_txt, currentRow, false);
        currentAvatar = (CircleImageView) getLayoutInflater().inflate(R.layout.receiver_images, currentRow, false);

        currentAvatar.setImageResource(R.drawable.hero1);

        currentBodyText.setTextColor(getResources().getColor(R.color.chat_text));

        currentRow.addView(currentAvatar, 0);
        currentRow.addView(currentBodyText, 1);
        chatLayout.addView(currentRow);
    }

    /**
     * Mirror of addReceiverAvatarRow, with the empty text first and the user's avatar second.
     */
    public void addSenderAvatarRow() {
        currentRow = (TableRow) getLayoutInflater().inflate(R.layout.sender_row, chatLayout, false);
        currentBodyText = (TextView) getLayoutInflater().inflate(R.layout.sender_body_txt, currentRow, false);
        currentAvatar = (CircleImageView) getLayoutInflater().inflate(R.layout.profile_sender, currentRow, false);

        currentAvatar.setImageResource(R.drawable.user);

        currentBodyText.setTextColor(getResources().getColor(R.color.chat_text));

        currentRow.addView(currentBodyText, 0);
        currentRow.addView(currentAvatar, 1);
        chatLayout.addView(currentRow);
    }

    /**
     * Dispatches taps on header and end-of-chat icons by view id. Ids not listed, including every
     * send button, match no case and do nothing, so onClick can safely pass each click to both
     * this method and onSendClicked.
     */
    public final void handleMenuClick(View view) {
        switch (view.getId()) {
            // Restarts the script in place. Pending replies are cancelled, the end icons are
            // hidden and the buttons are reset, while the messages already shown stay on screen.
            case R.id.repeat:
                initApplication();
                animateView(repeatIcon);
                clearChatState();

                hideView(repeatIcon);
                hideView(callAgainIcon);
                hideView(videoAgainIcon);
                hideView(rateUsIcon);
                hideView(shareAppIcon);

                resetButtons();
                break;

            // The call screen is started before clearChatState and finish, so the new screen
            // launches first and this one then drops its queued replies and closes.
            case R.id.call2:
                initApplication();
                animateView(callAgainIcon);
                startActivity(new Intent(getApplicationContext(), WaitingCall.class));
                clearChatState();
                finish();
                break;

            case R.id.video2:
                initApplication();
                animateView(videoAgainIcon);
                startActivity(new Intent(getApplicationContext(), WaintingVideo.class));
                clearChatState();
                finish();
                break;

            case R.id.rate_us2:
                animateView(rateUsIcon);
                openRateApp();
                break;

            case R.id.share_app2:
                animateView(shareAppIcon);
                shareApp();
                break;

            case R.id.mCall:
                animateView(callIcon);
                startActivity(new Intent(getApplicationContext(), WaitingCall.class));
                clearChatState();
                finish();
                break;

            // finish only marks the activity to close, so clearChatState still runs within this
            // call and cancels the queued replies.
            case R.id.mBack:
                animateView(backIcon);
                finish();
                clearChatState();
                break;

            case R.id.mVideo:
                animateView(videoIcon);
                startActivity(new Intent(getApplicationContext(), WaintingVideo.class));
                clearChatState();
                initApplication();
                finish();
                break;

            case R.id.camera_btn:
                // Sound stops and earlier photo files in the camera cache folder are deleted before
                // the new one is written; queued replies keep coming.
                animateView(cameraIcon);
                ApplicationHelper.stopSound();
                clearCameraCache(getApplicationContext());
                openCamera();
                break;
        }
    }

    /**
     * Shows a button with the same bottom_up slide-in used for the end icons.
     */
    public final void showButton(final Button b) {
        slideInView(b);
    }

    /**
     * Gives tap feedback by shrinking the view to 90 percent and restoring full size 50 ms later.
     * The restore is posted on a new Handler, so clearChatState does not cancel it.
     */
    public final void animateView(final View view) {
        view.setScaleY(0.9f);
        view.setScaleX(0.9f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setScaleY(1f);
                view.setScaleX(1f);
            }
        }, 50);
    }

    public final void slideInView(final View view) {
        // Loads bottom_up anew on each call, starts it on the view, then makes the view VISIBLE;
        // the animation field ends up holding the one loaded last.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture with request code 0, the code openCamera uses, adds anything;
        // a cancelled capture leaves the chat as it was. The Uri is rebuilt from photoFileName,
        // the file the camera wrote through EXTRA_OUTPUT.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                Uri uriFile = createCameraUri(photoFileName);
                addSenderImage(uriFile);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Queued steps are cancelled and the camera files deleted before the default back
        // handling, which also finishes the activity.
        clearChatState();
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every registered view sends its clicks to both dispatchers. Each switch handles only its
        // own ids, so one tap triggers at most one action.
        handleMenuClick(view);
        onSendClicked(view);
    }

    @Override
    public void onResume() {
        // Refreshes the application reference before the framework resume; this does not register
        // the activity.
        app = (ApplicationHelper) getApplicationContext();
        super.onResume();
    }

    public void scrollToBottom() {
        // The scroll is posted 100 ms later rather than done now, giving the row just added time
        // to be laid out so FOCUS_DOWN reaches it. It runs on the view's own queue, outside the
        // shared handler.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    /**
     * Looks up the thirty send buttons by id and routes all their clicks to onClick. It must run
     * after setContentView; otherwise findViewById returns null and the listener calls throw.
     */
    public final void bindSendButtons() {
        sendButton1 = findViewById(R.id.send1);
        sendButton2 = findViewById(R.id.send2);
        sendButton3 = findViewById(R.id.send3);
        sendButton4 = findViewById(R.id.send4);
        sendButton5 = findViewById(R.id.send5);
        sendButton6 = findViewById(R.id.send6);
        sendButton7 = findViewById(R.id.send7);
        sendButton8 = findViewById(R.id.send8);
        sendButton9 = findViewById(R.id.send9);
        sendButton10 = findViewById(R.id.send10);
        sendButton11 = findViewById(R.id.send11);
        sendButton12 = findViewById(R.id.send12);
        sendButton13 = findViewById(R.id.send13);
        sendButton14 = findViewById(R.id.send14);
        sendButton15 = findViewById(R.id.send15);
        sendButton16 = findViewById(R.id.send16);
        sendButton17 = findViewById(R.id.send17);
        sendButton18 = findViewById(R.id.send18);
        sendButton19 = findViewById(R.id.send19);
        sendButton20 = findViewById(R.id.send20);
        sendButton21 = findViewById(R.id.send21);
        sendButton22 = findViewById(R.id.send22);
        sendButton23 = findViewById(R.id.send23);
        sendButton24 = findViewById(R.id.send24);
        sendButton25 = findViewById(R.id.send25);
        sendButton26 = findViewById(R.id.send26);
        sendButton27 = findViewById(R.id.send27);
        sendButton28 = findViewById(R.id.send28);
        sendButton29 = findViewById(R.id.send29);
        sendButton30 = findViewById(R.id.send30);

        sendButton1.setOnClickListener(this);
        sendButton2.setOnClickListener(this);
        sendButton3.setOnClickListener(this);
        sendButton4.setOnClickListener(this);
        sendButton5.setOnClickListener(this);
        sendButton6.setOnClickListener(this);
        sendButton7.setOnClickListener(this);
        sendButton8.setOnClickListener(this);
        sendButton9.setOnClickListener(this);
        sendButton10.setOnClickListener(this);
        sendButton11.setOnClickListener(this);
        sendButton12.setOnClickListener(this);
        sendButton13.setOnClickListener(this);
        sendButton14.setOnClickListener(this);
        sendButton15.setOnClickListener(this);
        sendButton16.setOnClickListener(this);
        sendButton17.setOnClickListener(this);
        sendButton18.setOnClickListener(this);
        sendButton19.setOnClickListener(this);
        sendButton20.setOnClickListener(this);
        sendButton21.setOnClickListener(this);
        sendButton22.setOnClickListener(this);
        sendButton23.setOnClickListener(this);
        sendButton24.setOnClickListener(this);
        sendButton25.setOnClickListener(this);
        sendButton26.setOnClickListener(this);
        sendButton27.setOnClickListener(this);
        sendButton28.setOnClickListener(this);
        sendButton29.setOnClickListener(this);
        sendButton30.setOnClickListener(this);
    }

    /**
     * Binds the header and end-of-chat icons, the typing status text, the scroll view and the chat
     * container, routing the icon clicks to onClick. showChatName runs last because it needs
     * nameText.
     */
    public void bindHeaderViews() {
        callIcon = findViewById(R.id.mCall);
        videoIcon = findViewById(R.id.mVideo);
        cameraIcon = findViewById(R.id.camera_btn);
        backIcon = findViewById(R.id.mBack);

        typingText = findViewById(R.id.mTyping);
        nameText = findViewById(R.id.mName);
        scrollView = findViewById(R.id.mScrollView);
        chatLayout = findViewById(R.id.mLinearLayout);

        repeatIcon = findViewById(R.id.repeat);
        callAgainIcon = findViewById(R.id.call2);
        videoAgainIcon = findViewById(R.id.video2);
        rateUsIcon = findViewById(R.id.rate_us2);
        shareAppIcon = findViewById(R.id.share_app2);

        callIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        rateUsIcon.setOnClickListener(this);
        shareAppIcon.setOnClickListener(this);
        repeatIcon.setOnClickListener(this);
        callAgainIcon.setOnClickListener(this);
        videoAgainIcon.setOnClickListener(this);

        showChatName();

    }

    public final void openCamera() {
        // Names the photo after the current time in milliseconds, for example 12345.jpg. The
        // camera app receives a FileProvider Uri for that file in the camera cache folder.
        photoFileName = System.currentTimeMillis() + ".jpg";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri(photoFileName));

        // If no camera activity resolves, only a toast is shown, and photoFileName still holds the
        // new name. Request code 0 is what onActivityResult checks.
        if (intent.resolveActivity(getPackageManager()) != null) {
            Toast.makeText(getApplicationContext(), "Open Camera", Toast.LENGTH_SHORT).show();
            startActivityForResult(intent, 0);
        } else
            Toast.makeText(getApplicationContext(), "Can't Open Camera", Toast.LENGTH_SHORT).show();
    }

    public final void onSendClicked(View view) {
        // Maps each send id to its pair of script strings. Buttons 5 and 10 run an image sequence
        // through sendAutoImage with a drawable and a follow-up line; the others call
        // sendAutoMessage.
        switch (view.getId()) {
            case R.id.send1:
                sendAutoMessage(ChatScript.SentMessages.send1, ChatScript.ReplyMessages.reply1, sendButton1, "");
                break;

            case R.id.send2:
                sendAutoMessage(ChatScript.SentMessages.send2, ChatScript.ReplyMessages.reply2, sendButton2, "");
                break;

            case R.id.send3:
                sendAutoMessage(ChatScript.SentMessages.send3, ChatScript.ReplyMessages.reply3, sendButton3, "");
                break;

            case R.id.send4:
                sendAutoMessage(ChatScript.SentMessages.send4, ChatScript.ReplyMessages.reply4, sendButton4, "");
                break;

            case R.id.send5:
                sendAutoImage(ChatScript.SentMessages.send5, ChatScript.ReplyMessages.reply5, R.drawable.sender_img1, ChatScript.SentMessages.send5FollowUp, sendButton5);
                break;

            case R.id.send6:
                sendAutoMessage(ChatScript.SentMessages.send6, ChatScript.ReplyMessages.reply6, sendButton6, "");
                break;

            case R.id.send7:
                sendAutoMessage(ChatScript.SentMessages.send7, ChatScript.ReplyMessages.reply7, sendButton7, "");
                break;

            case R.id.send8:
                sendAutoMessage(ChatScript.SentMessages.send8, ChatScript.ReplyMessages.reply8, sendButton8, "");
                break;

            case R.id.send9:
                sendAutoMessage(ChatScript.SentMessages.send9, ChatScript.ReplyMessages.reply9, sendButton9, "");
                break;

            case R.id.send10:
                sendAutoImage(ChatScript.SentMessages.send10, ChatScript.ReplyMessages.reply10, R.drawable.sender_img2, ChatScript.SentMessages.send10FollowUp, sendButton10);
                break;

            case R.id.send11:
                sendAutoMessage(ChatScript.SentMessages.send11, ChatScript.ReplyMessages.reply11, sendButton11, "");
                break;

            case R.id.send12:
                sendAutoMessage(ChatScript.SentMessages.send12, ChatScript.ReplyMessages.reply12, sendButton12, "");
                break;

            case R.id.send13:
                sendAutoMessage(ChatScript.SentMessages.send13, ChatScript.ReplyMessages.reply13, sendButton13, "");
                break;

            case R.id.send14:
                sendAutoMessage(ChatScript.SentMessages.send14, ChatScript.ReplyMessages.reply14, sendButton14, "");
                break;

            case R.id.send15:
                sendAutoMessage(ChatScript.SentMessages.send15, ChatScript.ReplyMessages.reply15, sendButton15, "");
                break;

            case R.id.send16:
                sendAutoMessage(ChatScript.SentMessages.send16, ChatScript.ReplyMessages.reply16, sendButton16, "");
                break;

            case R.id.send17:
                sendAutoMessage(ChatScript.SentMessages.send17, ChatScript.ReplyMessages.reply17, sendButton17, "");
                break;

            case R.id.send18:
                // getPackageName is appended to the reply with no separator. Status "true" makes
                // this reply's bubble call openRateApp when tapped.
                sendAutoMessage(ChatScript.SentMessages.send18, ChatScript.ReplyMessages.reply18 + getPackageName(), sendButton18, "true");
                break;

            case R.id.send19:
                sendAutoMessage(ChatScript.SentMessages.send19, ChatScript.ReplyMessages.reply19, sendButton19, "");
                break;

            case R.id.send20:
                sendAutoMessage(ChatScript.SentMessages.send20, ChatScript.ReplyMessages.reply20, sendButton20, "");
                break;

            case R.id.send21:
                sendAutoMessage(ChatScript.SentMessages.send21, ChatScript.ReplyMessages.reply21, sendButton21, "");
                break;

            case R.id.send22:
                sendAutoMessage(ChatScript.SentMessages.send22, ChatScript.ReplyMessages.reply22, sendButton22, "");
                break;

            case R.id.send23:
                sendAutoMessage(ChatScript.SentMessages.send23, ChatScript.ReplyMessages.reply23, sendButton23, "");
                break;

            case R.id.send24:
                sendAutoMessage(ChatScript.SentMessages.send24, ChatScript.ReplyMessages.reply24, sendButton24, "");
                break;

            case R.id.send25:
                sendAutoMessage(ChatScript.SentMessages.send25, ChatScript.ReplyMessages.reply25, sendButton25, "");
                break;

            case R.id.send26:
                sendAutoMessage(ChatScript.SentMessages.send26, ChatScript.ReplyMessages.reply26, sendButton26, "");
                break;

            case R.id.send27:
                sendAutoMessage(ChatScript.SentMessages.send27, ChatScript.ReplyMessages.reply27, sendButton27, "");
                break;

            case R.id.send28:
                sendAutoMessage(ChatScript.SentMessages.send28, ChatScript.ReplyMessages.reply28, sendButton28, "");
                break;

            case R.id.send29:
                sendAutoMessage(ChatScript.SentMessages.send29, ChatScript.ReplyMessages.reply29, sendButton29, "");
                break;

            case R.id.send30:
                sendAutoMessage(ChatScript.SentMessages.send30, ChatScript.ReplyMessages.reply30, sendButton30, "");
                break;
        }
    }

    public final void hideView(final View view) {
        view.setVisibility(View.GONE);
    }

    public boolean isIntentAvailable(final Intent intent) {
        // True when at least one activity can take the intent under MATCH_DEFAULT_ONLY, the
        // default-category filter that implicit starts rely on. For example, with no app handling
        // ACTION_SEND the list is empty and the result is false.
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Adds a received picture: an avatar row, then an image row in which the image starts GONE and
     * a spinner shows for imageDelay, 8000 ms. Picasso decodes the drawable at the _170sdp by
     * _180sdp pixel size with a center crop. The row first takes the receiver color and switches
     * to bg_image_sender when the image is revealed.
     */
    public void addReceiverImage(final int image) {
        addReceiverAvatarRow();

        final TableRow tbl = (TableRow) getLayoutInflater().inflate(R.layout.receiver_row1, chatLayout, false);
        final ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.image_items, tbl, false);

        imageProgress = (ProgressBar) getLayoutInflater().inflate(R.layout.image_loading, tbl, false);
        // Local final copy of the spinner for the runnable, because the imageProgress field may
        // point at a later spinner by the time the runnable fires.
        final ProgressBar progress = imageProgress;

        int width = getResources().getDimensionPixelSize(R.dimen._170sdp);
        int height = getResources().getDimensionPixelSize(R.dimen._180sdp);

        final RequestCreator request = Picasso.get().load(image);
        request.resize(width, height);
        request.centerCrop();
        request.into(img);

        // The spinner is appended first and the image is then inserted at index 0, so the image
        // sits before the spinner in the row.
        tbl.addView(imageProgress);
        tbl.addView(img, 0);
        img.setVisibility(View.GONE);

        // Show a loading spinner first, then reveal the image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on a separate Handler, so clearChatState does not stop the reveal once
                // the image row exists.
                progress.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                setRowBackground(tbl, R.color.bg_image_sender, "receive");
            }
        }, imageDelay);

        setRowBackground(tbl, R.color.receiver, "receive");
        chatLayout.addView(tbl);

        scrollToBottom();

        ApplicationHelper.playSound(getApplicationContext(), R.raw.ring_msg_reveiver);
    }

    /**
     * Returns a content Uri for name inside the external cache subfolder camera, creating the
     * folder if needed. The authority is the package name plus .provider; it must match a
     * FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
     */
    public final Uri createCameraUri(String name) {
        File dir = new File(getExternalCacheDir(), "camera");
        if (!dir.exists()) dir.mkdirs();

        File fileUri = new File(dir, name);
        return FileProvider.getUriForFile(ChatRoom.this, getPackageName() + ".provider", fileUri);
    }

    /**
     * Timeline from the tap: the sent bubble and hidden button at 0 ms, "Typing..." at typingDelay
     * (3000), and the reply bubble with "online" at replyDelay (6000). Both delayed steps are on
     * the shared handler, so clearChatState cancels whichever has not yet run.
     */
    @SuppressLint("SetTextI18n")
    public final void sendAutoMessage(final String message, final String reply, final Button b, final String status) {
        addSenderMessage(message);

        animateView(b);
        hideButton(b);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                typingText.setText("Typing...");
            }
        }, typingDelay);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReceiverMessage(reply, status);
                typingText.setText("online");
            }
        }, replyDelay);
    }

    /**
     * Timeline from the tap with the default delays: sent bubble and "Typing..." at 0, text reply
     * at replyDelay (6000), image row at replyDelay * 2 (12000), image revealed imageDelay later
     * (20000), then the follow-up line and "online" at imageDelay * 3 (24000). The three posted
     * steps can be cancelled; the reveal inside addReceiverImage cannot.
     */
    @SuppressLint("SetTextI18n")
    public final void sendAutoImage(final String message, final String reply, final int image, final String followUp, final Button b) {
        addSenderMessage(message);
        animateView(b);
        hideButton(b);

        // Unlike sendAutoMessage, the typing status is set at once rather than after typingDelay.
        typingText.setText("Typing...");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReceiverMessage(reply, "");
            }
        }, replyDelay);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReceiverImage(image);
            }
        }, replyDelay * 2);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addReceiverMessage(followUp, "");
                typingText.setText("online");
            }
        }, imageDelay * 3);
    }

    /**
     * Hides first and checks second; in the other order the check would still see the last button
     * as visible and the end icons would not appear.
     */
    public final void hideButton(final Button b) {
        b.setVisibility(View.GONE);
        showEndIconsIfAllSent();
    }

    /**
     * Appends an avatar row, then a bubble row holding the text and a time in the locale's SHORT
     * format. The bubble uses the sender colors and sender corner shape. It then scrolls down and
     * plays the send sound.
     */
    public void addSenderMessage(String message) {
        addSenderAvatarRow();

        currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());

        currentRow = (TableRow) getLayoutInflater().inflate(R.layout.sender_row1, chatLayout, false);
        currentBodyText = (TextView) getLayoutInflater().inflate(R.layout.sender_msg_txt, currentRow, false);
        currentTimeText = (TextView) getLayoutInflater().inflate(R.layout.sender_time, currentRow, false);

        currentBodyText.setText(message);
        currentBodyText.setTextColor(getResources().getColor(R.color.sender_text));

        currentTimeText.setText(currentTime);
        currentTimeText.setTextColor(getResources().getColor(R.color.sender_text_time));

        currentRow.addView(currentBodyText, 0);
        currentRow.addView(currentTimeText, 1);
        setRowBackground(currentRow, R.color.bg_app2, "sender");
        chatLayout.addView(currentRow);

        scrollToBottom();

        ApplicationHelper.playSound(getApplicationContext(), R.raw.ring_msg_send);
    }

    public final void updateButtonVisibility(String text, Button button) {
        // Any non-empty text shows the button, even text made only of spaces. An empty string sets
        // GONE, so the button takes no layout space.
        if (!text.isEmpty()) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * The eight radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners; 30 px on each gives a uniformly rounded button in bg_app2.
     */
    public void styleRoundButton(Button button) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(getResources().getColor(R.color.bg_app2));
        shape.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
        button.setBackground(shape);
    }

    /**
     * Works like addSenderMessage but with receiver colors, the receive corner shape and the
     * receiver sound. status is compared with equals, so it must be non-null; the callers pass ""
     * or "true".
     */
    public void addReceiverMessage(String message, final String status) {
        addReceiverAvatarRow();

        currentTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());

        currentRow = (TableRow) getLayoutInflater().inflate(R.layout.receiver_row1, chatLayout, false);
        currentBodyText = (TextView) getLayoutInflater().inflate(R.layout.sender_msg_txt, currentRow, false);
        currentTimeText = (TextView) getLayoutInflater().inflate(R.layout.sender_time, currentRow, false);

        currentBodyText.setText(message);
        currentBodyText.setTextColor(getResources().getColor(R.color.receiver_text));

        currentTimeText.setText(currentTime);
        currentTimeText.setTextColor(getResources().getColor(R.color.receiver_text_time));

        currentRow.addView(currentBodyText, 0);
        currentRow.addView(currentTimeText, 1);
        setRowBackground(currentRow, R.color.receiver, "receive");
        chatLayout.addView(currentRow);

        scrollToBottom();

        ApplicationHelper.playSound(getApplicationContext(), R.raw.ring_msg_reveiver);

        // A "true" status makes the message open the store page when tapped.
        if (status.equals("true")) {
            // currentRow is the bubble row at this point, not the avatar row, so only the reply
            // bubble responds to taps.
            currentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateView(v);
                    openRateApp();
                }
            });
        }
    }

    /**
     * Adds the captured photo as a sent image. From this call, the photo is revealed with
     * "Typing..." at imageDelay (8000 ms), and a random reply arrives imageDelay * 2 later, at
     * 24000 ms.
     */
    public void addSenderImage(Uri filePath) {
        addSenderAvatarRow();

        final TableRow tbl = (TableRow) getLayoutInflater().inflate(R.layout.sender_row1, chatLayout, false);
        final ImageView img = (ImageView) getLayoutInflater().inflate(R.layout.image_items, tbl, false);

        imageProgress = (ProgressBar) getLayoutInflater().inflate(R.layout.image_loading, tbl, false);
        final ProgressBar progress = imageProgress;

        int width = getResources().getDimensionPixelSize(R.dimen._170sdp);
        int height = getResources().getDimensionPixelSize(R.dimen._180sdp);

        final RequestCreator request = Picasso.get().load(filePath);

        // Every photo is turned 90 degrees, then scaled to _170sdp by _180sdp with a center crop.
        request.rotate(90f);
        request.resize(width, height);
        request.centerCrop();
        request.into(img);

        tbl.addView(imageProgress);
        tbl.addView(img, 0);
        img.setVisibility(View.GONE);

        // This is also on a fresh Handler, out of reach of clearChatState, so once the chat is
        // closed it queues no reply. The nested reply below uses the shared handler and can be
        // cancelled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                progress.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                setRowBackground(tbl, R.color.bg_image_sender, "sender");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addReceiverMessage(pickRandom(ChatScript.ReplyMessages.photoReplies), "");
                        typingText.setText("online");
                    }
                }, imageDelay * 2);

                typingText.setText("Typing...");
            }
        }, imageDelay);

        setRowBackground(tbl, R.color.bg_app2, "sender");
        chatLayout.addView(tbl);

        scrollToBottom();

        ApplicationHelper.playSound(getApplicationContext(), R.raw.ring_msg_send);
    }

    /**
     * Builds a new rectangle filled with colorRes. "receive" leaves the top-left corner square and
     * "sender" the top-right, with 30 px on the other corners; any other status sets no radii, so
     * all corners stay square.
     */
    public void setRowBackground(TableRow row, int colorRes, String status) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(getResources().getColor(colorRes));
        if (status.equals("receive")){
            shape.setCornerRadii(new float[]{0, 0, 30, 30, 30, 30, 30, 30});
        } else if (status.equals("sender")) {
            shape.setCornerRadii(new float[]{30, 30, 0, 0, 30, 30, 30, 30});
        }
        row.setBackground(shape);
    }

    /**
     * Picks an element uniformly at random; an empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public String pickRandom(String[] arr) {
        Random rand = new Random();
        return arr[rand.nextInt(arr.length)];
    }

    /**
     * Deletes each entry directly inside the camera cache folder without descending into
     * subfolders, and the result of each delete is not checked. Nothing happens when the folder
     * does not exist. Being static, it needs only a Context.
     */
    public static void clearCameraCache(Context context) {
        File dir = new File(context.getExternalCacheDir(), "camera");

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }
}
