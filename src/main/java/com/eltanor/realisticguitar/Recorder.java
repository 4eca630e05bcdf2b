package com.eltanor.realisticguitar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Records guitar events as a text script, writes it to a .rgr file and plays such scripts back.
 * Example script: "n123;w250;p1.0;w40;s7;w0;".
 */
public class Recorder {
    String TAG = "Recorder";
    GuitarView gv;
    Handler handler;
    long lastUpdate;
    String currentText;
    int currentMillis = 0;
    boolean recording;
    Context context;
    EltanorFile currentFile;
    float lastRate;
    SoundPool soundPool;
    int noteSoundID;
    volatile boolean playing = false;
    volatile boolean loop = false;
    int index = 0;
    /**
     * Playback cursor shared by continueReading and finishReading. It assumes only one playback at
     * a time.
     */
    char[] code;
    int currentSoundId = -1;
    public Recorder(GuitarView gv, Context context){
        this.gv = gv;
        this.context = context;
    }

    /**
     * Get the correct recording file name.
     * @param i offset added to the recording number, increased while the name is taken.
     * @return a recording file name that doesn't exist yet.
     */
    public String checkForName(int i){
        //We want to do this in order to make sure that the file doesn't already exist so we don't override it.
        String[] fileList = EltanorFile.listFilesOfType("rgr", context);
        // The candidate number is the file count plus one plus i. Example: with 2 files and
        // "Recording #3.rgr" taken, the next try is "Recording #4.rgr".
        int amount = fileList.length;
        String name = "Recording #" + (amount+1+i) + ".rgr";
        for (int j = 0; j < amount; j++) {
            String fileName = fileList[j];
            if(fileName.equals(name))
                name = checkForName(i+1);
        }
        return name;
    }

    /**
     * This method will start the class' recording.
     */
    public void startRecord(){
        //This will check for a correct name
        String name = checkForName(0);
        //And now that we have a name, we can create the file using it, with our Context handy in the way.
        currentFile = new EltanorFile(name, context);

        //Then, we will prepare the sounds, on a new pool that replaces the released one.
        gv.soundPool.release();
        gv.soundPool = new SoundPool(GuitarView.MAX_T, AudioManager.STREAM_MUSIC, 0);
        // Each string gets a sound from the new pool, so pool and IDs stay consistent while
        // recording.
        for (int i = 0; i < gv.Strings.length; i++) {
            gv.Strings[i].soundPool = gv.soundPool;
            gv.Strings[i].noteSoundID = gv.soundPool.load(context, GuitarView.guitar.noteFile, 1);
        }

        //Now, we can start this off by importing a note file, so the app can readback the recording when it plays it.
        currentText = "n"+GuitarView.guitar.noteFile + ";w";
        gv.activity.findViewById(R.id.countDown).setVisibility(View.VISIBLE);
        new CountDownTimer(3000, 1000){
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                ((TextView)gv.activity.findViewById(R.id.countDown)).setText((millisUntilFinished/1000+1)+"");
            }

            @Override
            public void onFinish() {
                // Events are only recorded after the countdown. lastUpdate is reset here, so the
                // first delay is measured from the end of the countdown.
                recording = true;
                lastUpdate = System.currentTimeMillis();
                Log.e(TAG, "Starting Recording");
                gv.activity.findViewById(R.id.countDown).setVisibility(View.GONE);
            }
        }.start();
    }
    /**
     * This method will stop the recording and save it
     */
    public void stopRecording(){
        // Every event leaves a trailing "w", so 0 and ";" close it as a zero wait.
        currentText += 0 + ";";
        currentFile.writeToFile(currentText);
        Log.e("TAG", currentFile.getContent() );
        recording = false;
    }

    /**
     * Records a rate change of the sound at the given ID.
     * @param id which sound to change the rate of.
     * @param rate the new rate of the sound.
     */
    public void setRate(int id, float rate){
        // lastRate is shared by all IDs and starts at 0, so a rate of 0 or an unchanged rate
        // writes nothing.
        if(rate == lastRate)
            return;
        lastRate = rate;

        long now = System.currentTimeMillis();
        long dif = now - lastUpdate;
        lastUpdate = now;

        // Every event follows the same pattern: the elapsed time closes the pending "w", then the
        // event follows, then a new "w" is opened.
        currentText = currentText + dif + ";";
        currentText = currentText + "r" + id + ":" + rate + ";";
        currentText += "w";

    }

    /**
     * Records stopping the sound with the given ID.
     * @param id the sound to stop.
     */
    public void stopSound(int id){
        long now = System.currentTimeMillis();
        long dif = now - lastUpdate;
        lastUpdate = now;

        currentText = currentText + dif + ";";
        currentText = currentText + "s" + id + ";";
        currentText += "w";
    }

    /**
     * Records playing the note sound at the given rate.
     * @param rate the playback rate of the note.
     */
    public void playSound(float rate) {
        long now = System.currentTimeMillis();
        long dif = now - lastUpdate;
        lastUpdate = now;

        currentText = currentText + dif + ";";
        currentText = currentText + "p" + rate + ";";
        currentText += "w";
    }

    /**
     * This method will handle the actual playing of a recording.
     * It will analyze and execute the given command.
     * @param recordingText The format for the recording is explained below.
     *                      n -> resourceID - Note & ;
     *                      w -> time - Waiting for the given time & ;
     *                      p -> rate - Play the note at the given rate & ;
     *                      r -> stringID - String ID to be modified & : & rate - The new rate
     *                      s -> stringID - The string to stop playing.
     */
    @SuppressLint("StaticFieldLeak")
    public void playRecording(final String recordingText) {
        Log.e(TAG, "Playing Recording");
        // Set before the task starts, or its reader may see playing still false and stop at once.
        playing = true;
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... voids) {
                code = recordingText.toCharArray();
                //This variable will be used to loop over each charachter.
                index = 0;

                //Initialize the sound pool before we even begin, releasing the one of the last playback.
                if (soundPool != null) soundPool.release();
                soundPool = new SoundPool(GuitarView.MAX_T, AudioManager.STREAM_MUSIC, 0);

                //Because each note has it's own sounds, we have to import one sound
                //and this sound that we imported will be played at a rate that will give the effect
                //that it is a different note.
                if (code[0] == 'n') {
                    //If we found that the indicator of this is a 'n' note, we can continue and import the note sound.
                    StringBuilder value = new StringBuilder();
                    index++;
                    while (code[index] != ';') {
                        value.append(code[index]);
                        index++;
                    }
                    index++;

                    //We will retrieve the soundID.
                    String source = value.toString();
                    try {
                        //Note: we have to check to see if we can parse the kind of source.

                        noteSoundID = soundPool.load(context, Integer.parseInt(source), 1);
                        Log.e(TAG, "Found Sound ID");
                    } catch (Exception e) {
                        noteSoundID = soundPool.load(context, GuitarView.guitar.noteFile, 1);
                    }
                } else {
                    //If we didn't find it, we can still import it but using a different method (Using the actual note file)

                    noteSoundID = soundPool.load(context, GuitarView.guitar.noteFile, 1);
                }

                // This runs on the AsyncTask thread, so the waits in Wait hold this thread and not
                // the UI.
                continueReading();

                return "Executed";
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }.execute();
        Log.e(TAG, "Playing Record");
    }
    /**
     * This will execute when the reading of a recording has ended.
     * If looping is enabled and the recording is still playing, it is played again.
     */
    public void finishReading(){
        Log.e(TAG, "Reading Finished!");
        // Looping replays the same text, and only while playing has not been cleared.
        if(loop && playing) {
            //If we want to loop it we do that by playing it again.
            playRecording(String.copyValueOf(code));
        }
        else{
            //Else we stop it right away.
            playing = false;
        }
    }

    /**
     * This method will execute what comes next <br>
     * <b>Notice</b> When waiting, {@link #Wait(int)} blocks for the given time, and then the
     * loop reads the next token, so a long script does not deepen the stack.
     */
    public void continueReading(){
        // Reading stops when the cursor reaches the last character, which is the closing ";", or
        // when playing is cleared between tokens.
        while(index < code.length-1 && playing) {
            if (code[index] == 'w') {
                StringBuilder value = new StringBuilder();
                index++;
                while (code[index] != ';') {
                    value.append(code[index]);
                    index++;
                }
                index++;
                Wait(Integer.parseInt(value.toString()));
            }
            else if (code[index] == 'p') {
                StringBuilder value = new StringBuilder();
                index++;
                while (code[index] != ';') {
                    value.append(code[index]);
                    index++;
                }
                index++;
                PlaySound(Float.parseFloat(value.toString()));
            }else if (code[index] == 'r') {
                StringBuilder value = new StringBuilder();
                StringBuilder id = new StringBuilder();
                index++;
                // The id comes before ':' and the rate comes after it.
                while (code[index] != ':') {
                    id.append(code[index]);
                    index++;
                }
                index++;
                int parsedID = Integer.parseInt(id.toString());
                while (code[index] != ';') {
                    value.append(code[index]);
                    index++;
                }
                index++;
                SetRate(parsedID, Float.parseFloat(value.toString()));
            }else if (code[index] == 's') {
                StringBuilder value = new StringBuilder();
                index++;
                while (code[index] != ';') {
                    value.append(code[index]);
                    index++;
                }
                index++;
                StopSound(Integer.parseInt(value.toString()));
            }
            else
                return;
        }
        finishReading();
    }

    /**
     * Busy-waits for the given time.
     * @param delay the time to wait in milliseconds.
     */
    public void Wait(int delay) {
        // Spins until delay milliseconds pass, on the reading thread.
        long past = System.currentTimeMillis();
        long current = past;
        while (current - past < delay){
            current = System.currentTimeMillis();
        }
    }

    /**
     * Plays the note sound at the given rate.
     * @param rate the playback rate of the note.
     */
    public void PlaySound(float rate){
        // The stream ID is kept so that rate and stop events recorded from here refer to the most
        // recent stream.
        currentSoundId = soundPool.play(noteSoundID, 1, 1, 1, 0, rate);
        if(recording){
            playSound(rate);
        }
    }

    /**
     * Sets the rate of the given sound ID
     * @param id the sound to change.
     * @param rate the new rate.
     */
    public void SetRate(int id, float rate) {
        soundPool.setRate(id, rate);
        if(recording){
            // The recorded event uses currentSoundId rather than the id passed in.
            setRate(currentSoundId, rate);
        }
    }

    /**
     * Stops the sound at the given ID.
     * @param id the sound to stop.
     */
    public void StopSound(int id) {
        soundPool.stop(id);
        if(recording){
            stopSound(currentSoundId);
        }
    }

    public void stopPlaying(){
        if(!playing)
            return;
        // Only the flag is cleared. The reader notices at its next token, so a Wait already
        // running finishes first.
        playing = false;
    }
    /**
     * Sums every "w" delay in the script. Example: "n5;w250;p1.0;w100;s3;w0;" gives 350 ms. Other
     * tokens hold only numbers, so only waits match.
     */
    public static int getRecordingLength(String text){
        int ms = 0;
        char[] code = text.toCharArray();
        for (int i = 0; i < code.length; i++) {
            if(code[i]=='w'){
                StringBuilder value = new StringBuilder();
                i++;
                while (code[i] != ';') {
                    value.append(code[i]);
                    i++;
                }
                ms += Integer.parseInt(value.toString());
            }
        }

        return ms;
    }
}
