/*
 * Tests the recorder on the guitar screen: recording after a countdown, the list of .rgr files,
 * playback with its waits, stop and loop, renaming and deleting. A recording is a text script of
 * steps each closed by a semicolon: n with the sound resource, p with a play rate and w with a
 * wait in milliseconds; a saved one also holds r and s steps and ends with a newline. Playback
 * runs off the main thread, so these tests poll in real time, up to 5 s, for the recorder's new
 * SoundPool and for plays to arrive.
 */
package com.eltanor.realisticguitar;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi", shadows = SoundPoolShadow.class)
public class RecordingTest extends GuitarScreenCase {
    /**
     * The sound resource that guitar 0 plays, as its recorded scripts name it.
     */
    static final int NOTE = R.raw.note_d_acoustic_new;
    /** Plays the note at rate(3), waits 500 ms, then plays it at rate(5). */
    static final String SCRIPT = "n" + NOTE + ";w0;p" + rate(3) + ";w500;p" + rate(5) + ";w0;";

    void openList() {
        // The recorder button, then its play button, opens the recording list.
        activity.findViewById(R.id.openRecorder).performClick();
        activity.findViewById(R.id.play).performClick();
        // Lets the list lay out its rows before they are read.
        App.wait(0);
    }

    View row(int i) {
        // Throws for a position with no bound view holder, as in GarageTest.
        return activity.recyclerView.findViewHolderForAdapterPosition(i).itemView;
    }

    List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.recyclerView.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
        }
        // Sorted, so the assertions don't rest on the list's order.
        Collections.sort(names);
        return names;
    }

    /** The .rgr files, in ascending order. */
    List<String> recordings() {
        // Only files ending in rgr; notes.txt in the list test is left out.
        List<String> recordings = Arrays.asList(EltanorFile.listFilesOfType("rgr", activity));
        Collections.sort(recordings);
        return recordings;
    }

    /** The sound of the playback that the Recorder starts after the one that played through previous. */
    SoundPoolShadow playback(SoundPool previous) throws InterruptedException {
        // Playback sets recorder.soundPool from another thread, so this polls every 10 ms;
        // previous tells a new pool from the last playback's, and null accepts the first one.
        for (int waited = 0; (gv.recorder.soundPool == null || gv.recorder.soundPool == previous) && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        // Fails if no new pool appeared within the 5 s.
        assertNotSame(previous, gv.recorder.soundPool);
        return Shadow.extract(gv.recorder.soundPool);
    }

    /** Answers the delete dialog with the given button. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets what the answer posts to the main thread run before files are checked.
        App.wait(0);
    }

    int playIcon() {
        return App.imageOf(activity.findViewById(R.id.play));
    }

    @Test
    public void aRecordingKeepsWhatIsPlayedAfterTheCountdownUnderAFreeNumber() throws Exception {
        open(0);
        View openRecorder = activity.findViewById(R.id.openRecorder);
        View countDown = activity.findViewById(R.id.countDown);
        openRecorder.performClick();
        App.click(activity, "Record");
        assertEquals(View.VISIBLE, countDown.getVisibility());
        App.wait(3000);
        // The countdown lasts at most 3000 ms of looper time.
        assertEquals(View.GONE, countDown.getVisibility());

        // Real sleeps, since the waits saved between steps come from the real clock; the regex
        // requires the waits to be at least 200 and 100 ms.
        Thread.sleep(200);
        touch(MotionEvent.ACTION_DOWN, 0, pickX(), y(0));
        touch(MotionEvent.ACTION_UP, 0, pickX(), y(0));
        // String 0 picked open plays at 14 semitones.
        assertEquals(Arrays.asList(rate(14)), sound().played(NOTE, 1));
        Thread.sleep(100);
        touch(MotionEvent.ACTION_DOWN, 0, fret(2), y(0));
        touch(MotionEvent.ACTION_UP, 0, fret(2), y(0));
        // Clicking the recorder button again ends the recording and saves it under the first free
        // number.
        openRecorder.performClick();
        assertEquals("Saved Recording #1.rgr", ShadowToast.getTextOfLatestToast());
        String script = EltanorFile.getFile("Recording #1.rgr", activity).getContent();
        // The fretted second touch on the same string is saved as r1 with rate(16), 14 plus fret
        // 2, not as a new p step, followed by an s1 step.
        Matcher waits = Pattern.compile("n" + NOTE + ";w(\\d+);p" + rate(14) + ";w(\\d+);r1:" + rate(16)
                + ";w\\d+;s1;w\\d+;\n").matcher(script);
        assertTrue(script, waits.matches());
        assertTrue(Integer.parseInt(waits.group(1)) >= 200 && Integer.parseInt(waits.group(2)) >= 100);

        App.click(activity, "Record");
        App.wait(3000);
        openRecorder.performClick();
        // A second recording, even with nothing played, takes the next free number, 2.
        assertEquals(Arrays.asList("Recording #1.rgr", "Recording #2.rgr"), recordings());
    }

    @Test
    public void theListShowsEachRecordingByItsNameBeforeTheFirstDot() throws Exception {
        open(0);
        new EltanorFile("Recording #1.rgr", activity).writeToFile(SCRIPT);
        new EltanorFile("song.take2.rgr", activity).writeToFile(SCRIPT);
        new EltanorFile("notes.txt", activity).writeToFile(SCRIPT);
        openList();
        // Each row shows the file name up to its first dot, so song.take2.rgr lists as song, and
        // notes.txt isn't listed.
        assertEquals(Arrays.asList("Recording #1", "song"), rowNames());
    }

    @Test
    public void playKeepsTheRecordedRatesAndWaitsAndCanBeStoppedOrLooped() throws Exception {
        open(0);
        new EltanorFile("Recording #1.rgr", activity).writeToFile(SCRIPT);
        openList();
        row(0).findViewById(R.id.play).performClick();
        assertFalse(activity.popupWindow.isShowing());
        // Starting a row closes the list and turns the main play button into stop.
        assertEquals(R.drawable.ic_action_playback_stop, playIcon());
        SoundPoolShadow sound = playback(null);
        long start = System.nanoTime();
        assertEquals(Arrays.asList(rate(3)), sound.played(NOTE, 1));
        assertEquals(Arrays.asList(rate(3), rate(5)), sound.played(NOTE, 2));
        // At least 450 ms pass between the two plays of SCRIPT's 500 ms wait, leaving slack for
        // the polling.
        assertTrue(System.nanoTime() - start > 450_000_000L);
        App.wait(2000);
        // After the script ends, within 2000 ms of looper time, the icon returns to play.
        assertEquals(R.drawable.ic_action_playback_play, playIcon());

        SoundPool before = gv.recorder.soundPool;
        openList();
        row(0).findViewById(R.id.play).performClick();
        sound = playback(before);
        sound.played(NOTE, 1);
        activity.findViewById(R.id.play).performClick();
        assertEquals(R.drawable.ic_action_playback_play, playIcon());
        Thread.sleep(600);
        // Stopping during the 500 ms wait means the second note never plays, even 600 ms later.
        assertEquals(1, sound.played(NOTE, 1).size());

        App.click(activity, "Loop");
        before = gv.recorder.soundPool;
        openList();
        row(0).findViewById(R.id.play).performClick();
        playback(before);
        SoundPool first = gv.recorder.soundPool;
        // With Loop on, each round plays through a fresh SoundPool, so waiting for two new pools
        // shows the script started again from rate(3).
        assertEquals(Arrays.asList(rate(3)), playback(first).played(NOTE, 1));
        activity.findViewById(R.id.play).performClick();
        Thread.sleep(600);
    }

    @Test
    public void aLongRecordingPlaysEveryNote() throws Exception {
        open(0);
        StringBuilder script = new StringBuilder("n" + NOTE + ";w0;");
        for (int i = 0; i < 20000; i++) {
            script.append("p" + rate(0) + ";w0;");
        }
        new EltanorFile("Recording #1.rgr", activity).writeToFile(script.toString());
        openList();
        row(0).findViewById(R.id.play).performClick();
        // All 20000 zero-wait play steps reach the pool.
        assertEquals(20000, playback(null).played(NOTE, 20000).size());
    }

    @Test
    public void aRenamedRowKeepsItsRecordingUnderTheNewName() throws Exception {
        open(0);
        new EltanorFile("Recording #1.rgr", activity).writeToFile(SCRIPT);
        openList();
        View row = row(0);
        View input = row.findViewById(R.id.inputTextLayout);
        row.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        row.findViewById(R.id.edit).performClick();
        // Clicking edit again with the text unchanged keeps the input open and leaves the file as
        // it was.
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(Arrays.asList("Recording #1.rgr"), recordings());

        new EltanorFile("taken.rgr", activity).writeToFile("n" + NOTE + ";w0;");
        ((TextView) row.findViewById(R.id.textInput)).setText("taken");
        row.findViewById(R.id.edit).performClick();
        // A name already taken is refused: the input stays open and taken.rgr is untouched, its
        // saved content ending in a newline.
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("n" + NOTE + ";w0;\n", EltanorFile.getFile("taken.rgr", activity).getContent());

        ((TextView) row.findViewById(R.id.textInput)).setText("my.song/1");
        row.findViewById(R.id.edit).performClick();
        assertEquals(View.GONE, input.getVisibility());
        // Dots and slashes in a new name turn into underscores; a valid name closes the input.
        assertEquals("my_song_1", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(Arrays.asList("my_song_1.rgr", "taken.rgr"), recordings());

        row.findViewById(R.id.play).performClick();
        // The renamed row plays from the file under its new name.
        assertEquals(Arrays.asList(rate(3), rate(5)), playback(null).played(NOTE, 2));
        row.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("taken.rgr"), recordings());
    }

    @Test
    public void deleteRemovesTheRecordingOnlyWhenConfirmed() throws Exception {
        open(0);
        new EltanorFile("Recording #1.rgr", activity).writeToFile(SCRIPT);
        new EltanorFile("Recording #2.rgr", activity).writeToFile(SCRIPT);
        openList();
        View row = row(0);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();

        row.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, recordings().size());

        row.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, recordings().size());
        assertFalse(recordings().contains(name + ".rgr"));
        // Confirming removes both the file and the row shown first.
        assertFalse(rowNames().contains(name));
    }
}
