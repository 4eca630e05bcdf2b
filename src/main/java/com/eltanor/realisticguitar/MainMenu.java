/*
 * Runs the start screen where a guitar is picked, settings are changed and ads are shown. onCreate
 * loads saved preferences into shared static state: bend and capo go on GuitarView, unlocked IDs
 * stay here. It then builds the fixed guitar catalogue, marks the unlocked entries and fills a
 * horizontal list from it. Changes to the switch and seek bar go straight into GuitarView's static
 * fields and are saved at once. Picking a guitar stores it in GuitarView.guitar and opens
 * MainActivity, after an interstitial ad when one is ready, while a rewarded video unlocks
 * guitarToBeRewarded and rebuilds the list.
 */
package com.eltanor.realisticguitar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainMenu extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Unlocked guitar IDs held as decimal strings, the form in which they are stored as a string
     * set. Being static, the same list outlives recreation of this activity, and loadData refills
     * it in place.
     */
    public static ArrayList<String> UnlockedGuitars;
    /**
     * Catalogue built by loadGuitars, where each entry's position equals the ID passed to its
     * constructor, so unlockGuitar can index it directly by ID.
     */
    public static ArrayList<Guitar> guitars;
    private AdView mAdView;
    public RewardedVideoAd mRewardedVideoAd;
    /**
     * Read by onRewarded to decide which guitar the finished video unlocks, so it must be set
     * before the video is shown.
     */
    public Guitar guitarToBeRewarded;
    private InterstitialAd mInterstitialAd;

    /**
     * While true, startGuitarActivity ignores guitar picks.
     */
    boolean inTutorial = false;
    TutorialManager tutorialManager;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main_menu);
        // The order matters: loadData creates and fills UnlockedGuitars, which loadGuitars reads
        // to set unlocked flags, and loadRecyclerView needs the list from loadGuitars. loadAds
        // runs first so the ad objects exist for onResume and showInterstitialAd.
        loadAds();
        loadData();
        loadGuitars();
        loadRecyclerView();

        Switch bendSwitch = findViewById(R.id.bendsSwitch);
        bendSwitch.setChecked(GuitarView.bend);
        bendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    GuitarView.bend = true;
                    saveData();
                }
                else{
                    GuitarView.bend = false;
                    saveData();
                }
            }
        });
        final SeekBar bar = findViewById(R.id.seekBar);
        final TextView capoValue = findViewById(R.id.capoValue);
        capoValue.setText(""+GuitarView.capo);
        // The listener is attached only after the saved capo is shown, so this initial setProgress
        // neither writes back into GuitarView nor triggers a save.
        bar.setProgress(GuitarView.capo);

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step of a drag saves, so dragging from 0 to 3 writes preferences three
                // times.
                GuitarView.capo = progress;

                capoValue.setText(""+progress);
                saveData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tutorialManager = new TutorialManager(this);
    }

    RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<GarageItem> listItems;
    /**
     * Rebuilds the adapter from scratch on each call, so after an unlock the list reflects the new
     * unlocked flags of the shared Guitar objects.
     */
    public void loadRecyclerView(){
        recyclerView = findViewById(R.id.garageRecyclerView);
        recyclerView.setHasFixedSize(true);
        // The third argument reverses the layout, so item 0 is placed at the end edge of the row
        // rather than the start.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
        listItems = new ArrayList<>();
        for (int i = 0; i < guitars.size(); i++) {
            Guitar guitar = guitars.get(i);
            GarageItem item = new GarageItem(guitar);
            listItems.add(item);
        }
        adapter = new GarageAdapter(listItems, this, this);
        recyclerView.setAdapter(adapter);
    }
    public void unlockGuitar(int guitarID){
        // The list may then hold the same ID twice; saveData collapses duplicates through a set.
        UnlockedGuitars.add(""+guitarID);
        guitars.get(guitarID).unlocked = true;
        saveData();
    }
    /**
     * Persists all three settings in one edit; apply writes in the background, so the call returns
     * before the disk write ends.
     */
    public void saveData() {
        SharedPreferences sharedPref = getApplicationContext()
                .getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("Bend", GuitarView.bend);
        editor.putInt("Capo", GuitarView.capo);

        // Copying into a HashSet drops duplicates and order, e.g. the list "0","1","3","3" is
        // stored as the three values 0, 1 and 3.
        Set<String> set = new HashSet<>();
        set.addAll(UnlockedGuitars);
        editor.putStringSet("Guitars", set);

        editor.apply();
    }
    public void loadData() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
        GuitarView.bend = sharedPref.getBoolean("Bend", true);
        GuitarView.capo = sharedPref.getInt("Capo", 0);
        // The list is created once and then cleared and refilled, so code that holds the static
        // list keeps seeing current data.
        if(UnlockedGuitars == null)
            UnlockedGuitars = new ArrayList<>();
        Set<String> set = sharedPref.getStringSet("Guitars", null);
        // With nothing saved yet, IDs 0 and 1 are unlocked, the same two guitars loadGuitars
        // builds already unlocked.
        if(set==null) {
            UnlockedGuitars.clear();
            UnlockedGuitars.add("0");
            UnlockedGuitars.add("1");
        }
        else {
            UnlockedGuitars.clear();
            UnlockedGuitars.addAll(set);
        }
    }
    /**
     * Builds eight guitars with IDs 0 to 7 and then applies the saved unlocks. It must run after
     * loadData, because it reads UnlockedGuitars without a null check. Each guitar's tuning,
     * diameter and image arrays share one length: six for the guitars, four for the basses and the
     * ukelele.
     */
    public static void loadGuitars(){
        guitars = new ArrayList<>();
        int[] standardStrings = new int[]{14, 9, 5, 0, -5, -10};
        float[] standardDiameter = new float[]{0.008433125f, 0.01686625f, 0.025299374f, 0.0337325f, 0.042165626f, 0.050598748f};
        int[] standardImages = new int[]{R.drawable.guitar_string_uncoiled, R.drawable.guitar_string_uncoiled,
                R.drawable.guitar_string_uncoiled, R.drawable.guitar_string_long, R.drawable.guitar_string_long,
        R.drawable.guitar_string_long};

        guitars.add(new Guitar("Clean Guitar",R.raw.note_d_acoustic_new, R.drawable.electric_guitar
                , standardStrings, standardDiameter, standardImages, true, 0));
        guitars.add(new Guitar("Overdriven Guitar",R.raw.note_d_overdrive, R.drawable.overdrive_guitar
                , standardStrings, standardDiameter, standardImages, true, 1));
        guitars.add(new Guitar("Distorted Guitar",R.raw.note_d_distorted, R.drawable.electric_guitar_2
                , standardStrings, standardDiameter, standardImages, false, 2));
        int[] acousticStrings = new int[]{5, 0, -4, -9, -14, -19};
        guitars.add(new Guitar("Acoustic Guitar",R.raw.node_b_acoustic, R.drawable.acoustic
                , acousticStrings, standardDiameter, standardImages, false, 3));
        int[] classicalNotes = new int[]{9, 4, 0, -5, -10, -15};
        int[] classicalImages = new int[]{R.drawable.guitar_string_nylon, R.drawable.guitar_string_nylon,
                R.drawable.guitar_string_nylon, R.drawable.guitar_string_long, R.drawable.guitar_string_long,
                R.drawable.guitar_string_long};
        guitars.add(new Guitar("Classical Guitar",R.raw.note_g_classical, R.drawable.classical_guitar
                , classicalNotes, standardDiameter, classicalImages, false, 4));
        int[] bassStrings = new int[]{-7, -12, -17, -22};
        float[] bassDiameter = new float[]{0.042165626f, 0.050598748f, 0.059031874f, 0.067465f};
        int[] bassImages = new int[]{R.drawable.guitar_string_long,R.drawable.guitar_string_long
                ,R.drawable.guitar_string_long,R.drawable.guitar_string_long,};
        guitars.add(new Guitar("Bass Guitar",R.raw.note_d_acoustic_new, R.drawable.bass_guitar
                , bassStrings, bassDiameter, bassImages, false, 5));
        int[] acoustic_bassStrings = new int[]{-12, -17, -22, -27};
        guitars.add(new Guitar("Acoustic Bass Guitar",R.raw.note_g_classical, R.drawable.acoustic_bass
                , acoustic_bassStrings, bassDiameter, bassImages, false, 6));
        int[] ukeleleStrings = new int[]{14 ,9 ,5 ,12};
        float[] ukeleleDiameter = new float[]{0.008433125f, 0.01686625f, 0.025299374f, 0.01011975f};
        int[] ukeleleImages = new int[]{
                R.drawable.guitar_string_nylon, R.drawable.guitar_string_nylon,
                R.drawable.guitar_string_nylon, R.drawable.guitar_string_nylon,
        };
        guitars.add(new Guitar("Ukelele",R.raw.note_g_classical, R.drawable.ukelele
                , ukeleleStrings, ukeleleDiameter, ukeleleImages, false, 7));

        // An ID at or beyond the catalogue size, such as 9 with eight guitars, is skipped, so a
        // saved ID with no matching guitar is ignored.
        for (int i = 0; i < UnlockedGuitars.size(); i++) {
            int id = Integer.parseInt(UnlockedGuitars.get(i));
            if(id < guitars.size())
                guitars.get(id).unlocked = true;
        }
    }

    /**
     * The chosen guitar reaches MainActivity through the static GuitarView.guitar field, not
     * through the intent.
     */
    public void startGuitarActivity(Guitar guitar) {
        if(inTutorial)
            return;

        GuitarView.guitar = guitar;
        Intent intent = new Intent(this, MainActivity.class);
        showInterstitialAd(intent);
    }

    /**
     * Tracks whether the settings panel is slid in; popUpMenu(View) flips it on each call.
     */
    boolean visible = false;
    public void popUpMenu(View view) {
        View v = findViewById(R.id.settings_view);
        if (!visible) {
            v.setVisibility(View.VISIBLE);

            // The panel slides into view from one panel width to the left of its place, over half
            // a second. Hiding slides it back out but leaves it VISIBLE, only moved off screen.
            ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationX", -v.getWidth(), 0);
            animation.setDuration(500);
            animation.start();
            visible = true;
        } else {
            ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationX", 0, -v.getWidth());
            animation.setDuration(500);
            animation.start();
            visible = false;
        }
    }

    public void popUpMenu() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.settings_layout, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };
        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Sets up the banner, the interstitial and the rewarded video. This activity is registered as
     * the rewarded video listener, so the callbacks below receive its events.
     */
    public void loadAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    public void showInterstitialAd(final Intent intent){
        // A ready ad is kept for the check below; otherwise one is loaded for a later tap.
        if (!mInterstitialAd.isLoaded()) mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // With no ad ready, MainActivity opens straight away; when an ad is shown, it opens from
        // onAdClosed below instead.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            startActivity(intent);
        }
        // The listener is replaced on each call and holds that call's intent, so the most recent
        // pick is the one opened when an ad closes.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new rewarded video is requested once the last one closes, so one is ready for the next
        // unlock.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Unlocks and saves first, then rebuilds the list so the item shows its new state.
        unlockGuitar(guitarToBeRewarded.ID);
        loadRecyclerView();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Retries the load straight away after a failure.
        loadRewardedVideoAd();
        Log.e("Ad", "Failed to Load");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onResume() {
        // The rewarded ad object is told of each lifecycle change of this activity, here and in
        // onPause and onDestroy.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * The view argument is not used; the tutorial itself is handled by TutorialManager.
     */
    public void showTutorial(View v){
        tutorialManager.showTutorial();
    }
}
