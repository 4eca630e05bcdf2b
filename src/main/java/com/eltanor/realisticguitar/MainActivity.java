/*
 * Hosts a GuitarView in a fullscreen landscape window and wires the controls around it. Two seek
 * bars set the neck scroll and the fret spacing. A collapsible menu bar and recording bar are
 * animated by scaling the shared parent view. Recording, file-list playback and looping are passed
 * on to gv.recorder. Interstitial ads are shown before opening the main menu and after a recording
 * stops. The flags menuExpanded, recordingMenuExpanded, Recording, playing and loop carry the UI
 * state between handlers. loadAds and the GuitarView creation in onCreate must run before any
 * handler that uses mInterstitialAd or gv.
 */
package com.eltanor.realisticguitar;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity{
    GuitarView gv;
    SeekBar neckProgress;
    /**
     * Holds the fret-size bar's progress plus its offset of 10, so it lags the bar by 10 once the
     * bar has moved. It starts at 50.
     */
    public int fretSizeBarProgress = 50;
    SeekBar fretSize;
    /**
     * Starts true, so the first press of the expand button collapses the menu bar.
     */
    boolean menuExpanded = true;
    /**
     * Length in milliseconds shared by every scale and translation animation on the menu and
     * recording bars.
     */
    int DURATION = 650;
    boolean recordingMenuExpanded = false;
    /**
     * While true, a press on the record button stops recording instead of toggling the recording
     * bar.
     */
    boolean Recording = false;
    RecyclerView recyclerView;
    PopupWindow popupWindow;
    /**
     * Set true only when the playback colour animation starts, and cleared when it ends or is
     * cancelled. openRecordsList reads it to choose between stopping playback and opening the
     * list.
     */
    boolean playing = false;
    /**
     * Mirrored into gv.recorder.loop by toggleLoop. The playback animation also reads it to decide
     * whether to restart when it ends.
     */
    boolean loop = false;

    //Ads
    private InterstitialAd mInterstitialAd;

    /**
     * Created anew on each playback. stopPlaying needs it to exist already, which holds because
     * playing only becomes true through its start callback.
     */
    ValueAnimator colorAnimation;
    int originalColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //Setup fullscreen view
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        hideNavigationBar();
        // Creates mInterstitialAd, which both showInterstitialAd variants dereference.
        loadAds();

        LinearLayout layout = findViewById(R.id.guitarLayout);

        //Create new Guitar View
        gv = new GuitarView(this,this);
        // gv must exist before the listeners below can fire, since each of them reads or writes
        // its fields.
        layout.addView(gv);

        findViewById(R.id.mutePad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gv.muteAllStrings();
            }
        });

        //Setup Neck Progress Bar
        neckProgress = findViewById(R.id.neckProgress);
        neckProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                updateDeltaFrets(i);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //Setup Frets Size Bar
        fretSize = findViewById(R.id.fretSize);
        fretSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Offsetting by 10 keeps the spacing above zero. Bar 0 gives i = 10, or 0.2 × the
                // default spacing. Bar 40 gives i = 50, or exactly the default.
                i +=10;
                gv.spaceBetweenFrets = 2f * gv.defaultSpaceBetweenFrets * ((float)i/100);
                fretSizeBarProgress = i;
                // neckLength depends on spaceBetweenFrets, so deltaFrets is recomputed to keep the
                // same neck percentage at the new spacing.
                updateDeltaFrets(neckProgress.getProgress());
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /** Hides the navigation Bar **/
    private void hideNavigationBar(){
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again. The
        // other calls to this method reapply the flags after they are cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Called when Expand Button is pressed **/
    public void expandMenuButtonClicked(View view) {
        View menuBar = findViewById(R.id.menuBar);

        if (menuExpanded){
            //Collapse
            View parent = findViewById(R.id.parent);
            // With parent 1000 and bar 200, startScale is 0.8. The parent grows from 0.8 to 1,
            // pivoted on its bottom edge (pivotY 1), while the bar shrinks toward its top.
            float startScale = (float)(parent.getHeight() - menuBar.getHeight() ) / parent.getHeight();
            scaleView(parent, startScale, 1, 1);
            scaleView(menuBar,1,0,0);
            findViewById(R.id.menuBar).setVisibility(View.GONE);
            menuExpanded = false;
            ((ImageView)findViewById(R.id.expandMenuButton)).setImageResource(android.R.drawable.arrow_down_float);
        }else{
            //Expand
            menuExpanded =  true;
            View parent = findViewById(R.id.parent);
            // The parent is measured while the menu bar is still gone. A height of 1000 px with a
            // 200 px bar gives baseHeight = 800 and startScale = 1.25, so the parent starts
            // stretched and settles back to 1.
            float baseHeight = parent.getHeight() - menuBar.getHeight();
            float startScale = parent.getHeight() / baseHeight;
            scaleView(menuBar,0,1,0);
            scaleView(parent, startScale, 1,1);
            findViewById(R.id.menuBar).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.expandMenuButton)).setImageResource(android.R.drawable.arrow_up_float);
        }

    }

    /** Called when Expand Record Button is pressed **/
    public void expandRecordMenuButtonClicked(View view) {

        // After stopping, the recursive call sees Recording as false and toggles the bar. It
        // passes null safely because only the Recording branch casts view.
        if (Recording){
            stopRecording(null);
            ((ImageView)view).setImageResource(R.drawable.ic_action_music_1);
            expandRecordMenuButtonClicked(null);
        }else{
            View recordingBar = findViewById(R.id.recordingBar);
            View menuBar = findViewById(R.id.menuBar);

            if (recordingMenuExpanded){
                //Collapse

                ObjectAnimator menuAnimation = ObjectAnimator.ofFloat(menuBar, "translationY",recordingBar.getHeight() ,0 );
                // The menu bar starts one recording-bar height lower and slides up into place as
                // the recording bar closes.
                menuAnimation.setDuration(DURATION);

                View parent = findViewById(R.id.parent);
                float baseHeight = parent.getHeight() - recordingBar.getHeight();
                // Both bars are still visible here. With parent 1000, recordingBar 150 and menuBar
                // 200, baseHeight = 850 and startScale = 650 / 850 ≈ 0.76.
                float startScale = (float)(parent.getHeight() - recordingBar.getHeight() - menuBar.getHeight() ) / baseHeight;
                scaleView(recordingBar,1,0,0);
                scaleView(parent,startScale,1,1);

                menuAnimation.start();


                // Hidden right after the animations start, and the flag flips so the next press
                // expands the bar.
                recordingBar.setVisibility(View.GONE);
                recordingMenuExpanded = false;
            }else{
                //Expand
                recordingBar.setVisibility(View.VISIBLE);

                View parent = findViewById(R.id.parent);
                float baseHeight = parent.getHeight() - recordingBar.getHeight() - menuBar.getHeight();
                // The recording bar was just made visible but the parent has not grown yet. With
                // parent 1000, recordingBar 150 and menuBar 200, startScale = 850 / 650 ≈ 1.31.
                float startScale = (float)(parent.getHeight() - recordingBar.getHeight() ) / baseHeight;
                scaleView(recordingBar,0,1,0);
                scaleView(parent,startScale,1,1);

                // Starts one recording-bar height above its place and slides down, matching the
                // recording bar growing in from its top.
                ObjectAnimator menuAnimation = ObjectAnimator.ofFloat(menuBar, "translationY",- recordingBar.getHeight(),0 );
                menuAnimation.setDuration(DURATION);
                menuAnimation.start();

                recordingMenuExpanded = true;
            }
        }

    }

    /** Called to update Neck Progress **/
    public void updateDeltaFrets(int progress){
        // The scrollable neck length is 24.9 fret spacings minus dividerX. Progress is treated as
        // a percentage of it, so progress 50 scrolls half of neckLength.
        float neckLength = gv.spaceBetweenFrets * 24.9f - gv.dividerX;
        // With spacing 100 and dividerX 90, neckLength = 2490 − 90 = 2400, so progress 25 gives
        // deltaFrets 600.
        gv.deltaFrets = (float)progress / 100 * neckLength;
    }

    /** Called to open Main Menu **/
    public void menuButtonClicked(View view) {
        // The main menu opens either when the ad closes or at once if no ad is loaded.
        showInterstitialAd(new Intent(this,MainMenu.class));

    }

    /**
     * Scales only on Y. pivotY is a fraction of the view's own height, so 0 is the top edge and 1
     * the bottom. The listener callbacks are empty.
     */
    public void scaleView(View v, float startScaleY, float endScaleY, float pivotY) {
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                startScaleY, endScaleY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, pivotY); // Pivot point of Y scaling
        anim.setDuration(DURATION);
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startRecording(View view) {
        // This runs before Recording is set, so the call toggles the bar. If Recording were
        // already true, the call would take the stop branch and cast the null view.
        expandRecordMenuButtonClicked(null);
        ((ImageView) findViewById(R.id.openRecorder)).setImageResource(R.drawable.ic_action_playback_stop);
        Recording = true;
        gv.recorder.startRecord();
    }


    public void stopRecording(View view) {
        // A repeated stop does nothing and shows no ad.
        if (!Recording)return;
        Recording = false;
        gv.recorder.stopRecording();
        showInterstitialAd();
    }

    public void openRecordsList(View view) {
        // While playback runs, this button acts as stop and opens no list.
        if (playing){
            Log.e("TAG","Stop");
            stopPlaying();
            return;
        }


        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.files_recycler_popup, null);

        //RecyclerView
        recyclerView = popupView.findViewById(R.id.recyclerView);
        loadRecyclerView();

        // The popup takes the full height and the width of its content. The last argument makes it
        // focusable.
        popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);

        // Centred over the parent view with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);


        // Fade in the popup
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        popupView.startAnimation(alphaAnimation);

    }


    /**
     * Rebuilds the adapter from the current app files on each call. Only names that
     * EltanorFile.isFileOfType accepts for "rgr" become items.
     */
    public void loadRecyclerView(){
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        List<FilesListItem> values = new ArrayList<>();

        String[] files = EltanorFile.listFiles(this);

        for (int i = 0; i < files.length ; i++) {
            if (EltanorFile.isFileOfType(files[i],"rgr"))values.add(new FilesListItem(files[i]));
        }
        FilesListAdapter adapter = new FilesListAdapter(values,this,this);
        recyclerView.setAdapter(adapter);
    }

    public void closeFilesList(){
        // Reapplies the immersive flags after the popup closes.
        popupWindow.dismiss();
        hideNavigationBar();
    }

    public void playRecording(String fileName){
        //Go play file (fileName) to recorder view
        gv.recorder.playRecording(EltanorFile.getFile(fileName,this).getContent());
        animatePlayingRecord(Recorder.getRecordingLength(EltanorFile.getFile(fileName,this).getContent()));
    }


    public void animatePlayingRecord(int recordLength){

        // Saved so the end and cancel callbacks can restore the bar's colour.
        originalColor = ((CardView) findViewById(R.id.recordingBar)).getCardBackgroundColor().getDefaultColor();
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.RED, Color.GREEN);
        colorAnimation.setDuration(2000);
        // REVERSE swings the colour red→green→red. With recordLength 7000, the repeat count is 3,
        // giving four 2000 ms passes, or 8000 ms.
        colorAnimation.setRepeatCount(recordLength / 2000);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ((CardView) findViewById(R.id.recordingBar)).setCardBackgroundColor((int) animator.getAnimatedValue());
            }

        });


        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_playback_stop);
                playing = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android's cancel() calls onAnimationCancel before onAnimationEnd. Because cancel
                // clears playing, a stopped loop does not restart here.
                if (loop && playing){
                    // The restart fires onAnimationStart again, which keeps playing true.
                    colorAnimation.start();
                }else{
                    ((CardView) findViewById(R.id.recordingBar)).setCardBackgroundColor(originalColor);
                    ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_playback_play);
                    playing = false;
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                ((CardView) findViewById(R.id.recordingBar)).setCardBackgroundColor(originalColor);
                ((ImageView) findViewById(R.id.play)).setImageResource(R.drawable.ic_action_playback_play);
                playing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        colorAnimation.start();


    }


    public void stopPlaying(){
        // Cancelling resets the icon, the colour and playing through the listener before the
        // recorder stops.
        colorAnimation.cancel();
        gv.recorder.stopPlaying();
    }


    public void toggleLoop(View view) {
        // Dimmed to 0.3 alpha while loop is off, and full opacity while it is on.
        if (loop){
            loop = false;
            gv.recorder.loop = false;
            view.setAlpha(0.3f);
        }else{
            loop = true;
            gv.recorder.loop = true;
            view.setAlpha(1.0f);
        }
    }


    public void loadAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Starts loading early so an ad may be ready by the first showInterstitialAd call.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Reapplies the immersive flags on every return to the activity.
        hideNavigationBar();
        super.onResume();
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        hideNavigationBar();
        super.onPause();
    }

    /** Called when leaving the activity */
    @Override
    public void onDestroy() {
        hideNavigationBar();
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returns after dialogs and popups, so the flags are reapplied here as well.
        hideNavigationBar();
        Log.e("Window Focus","Changed");
    }


    public void showInterstitialAd(final Intent intent){
        // isLoaded reflects an earlier request. The new loadAd only prepares a later call.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            Log.e("TAG", "The interstitial wasn't loaded yet.");
            startActivity(intent);
        }

        // Each call replaces the listener, so closing this ad opens the captured intent.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //The user close the interstitial Ad
                startActivity(intent);
            }
        });
    }

    public void showInterstitialAd(){
        // Shows an ad with no follow-up activity. When none is loaded, it returns early and leaves
        // the current listener in place.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            return;
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after the close, so a later call may find one loaded.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
