/*
 * Shows a four-slide tutorial overlay on the main menu, stepped through with next and previous
 * buttons. A "Tutorial" flag in the "Data" shared preferences records completion, and
 * mm.inTutorial is true while the overlay is up.
 */
package com.eltanor.realisticguitar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

public class TutorialManager
{
    MainMenu mm;
    int slide = 1;

    public TutorialManager(MainMenu mm)
    {
        this.mm = mm;

        // The tutorial opens automatically only until endTutorial has saved the flag.
        if (!checkIfWatched()) {
            showTutorial();
        }
    }

    /**
     * Can be called again after completion: it restarts at slide 1 and binds both button listeners
     * again.
     */
    public void showTutorial() {
        mm.inTutorial = true;

        slide = 1;
        mm.findViewById(R.id.tutorial).setVisibility(View.VISIBLE);
        mm.findViewById(R.id.tutorial).setFocusable(true);
        setSlide();

        mm.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                nextSlide();
            }
        });

        mm.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                prevSlide();
            }
        });
    }

    public void nextSlide() {
        // Pressing next on the last slide closes the overlay and saves the flag instead of
        // advancing.
        if (slide == 4) {
            endTutorial();
            return;
        }

        slide++;
        setSlide();
    }

    public void prevSlide() {
        if (slide == 1) {
            return;
        }

        slide--;
        setSlide();
    }

    /**
     * Maps slides 1 to 4 onto their drawables; any other value leaves the current image unchanged.
     */
    public void setSlide() {
        ImageView slideImageView = mm.findViewById(R.id.slide);
        switch (slide) {
            case 1:
                slideImageView.setImageResource(R.drawable.slide1);
                break;
            case 2:
                slideImageView.setImageResource(R.drawable.slide2);
                break;
            case 3:
                slideImageView.setImageResource(R.drawable.slide3);
                break;
            case 4:
                slideImageView.setImageResource(R.drawable.slide4);
                break;
        }
    }

    public void endTutorial() {
        mm.findViewById(R.id.tutorial).setVisibility(View.GONE);
        mm.inTutorial = false;
        saveWatched();
    }

    public boolean checkIfWatched() {
        SharedPreferences prefs = mm.getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
        return prefs.getBoolean("Tutorial", false);
    }

    public void saveWatched() {
        SharedPreferences prefs = mm.getApplicationContext().getSharedPreferences("Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("Tutorial", true);
        // apply writes asynchronously, so the flag is visible in memory at once but may reach disk
        // later.
        prefsEditor.apply();
    }
}
