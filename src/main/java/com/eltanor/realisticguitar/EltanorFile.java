/*
 * Stores and reads text files in the app's private internal storage, one named file per instance,
 * with static helpers that work on the same directory. Each of writeToFile and getContent opens,
 * uses and closes the file within one call, so no stream stays open between calls. renameFile
 * combines these pieces: it reads the file, deletes it, then writes the content under the new
 * name.
 */
package com.eltanor.realisticguitar;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EltanorFile
{
    public Context context;
    public String name;

    public EltanorFile(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    /**
     * Replaces the whole file with content, encoded in the platform default charset. The toast and
     * log appear only after the write succeeds; any failure is just printed.
     */
    public void writeToFile(String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            Toast.makeText(context, "Saved " + name, Toast.LENGTH_LONG).show();
            Log.e("EltanorFile", "Saved to " + context.getFilesDir() + "/" + name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or unreadable. Otherwise every line gets a trailing
     * newline, so a file holding "a\nb" comes back as "a\nb\n".
     */
    public String getContent()
    {
        FileInputStream in = null;
        String data = null;
        try{
            in = context.openFileInput(name);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = bufferedReader.readLine()) != null){
                sb.append(line).append("\n");
            }
            data = sb.toString();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            if(in != null){
                try {
                    in.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static EltanorFile getFile(String name, Context context) {
        return new EltanorFile(name, context);
    }

    public static void deleteFile(String fileName, Context context) {
        context.deleteFile(fileName);
    }

    public static String[] listFiles(Context context) {
        String[] fileList = context.fileList();
        for (int i = 0; i < fileList.length; i++) {
            Log.e("DIRECTORY: ", "File " + i + ": " + fileList[i]);
        }
        return fileList;
    }

    /**
     * Collects characters backwards from the end until it reaches a dot, then reverses them. For
     * "riff.gtr" it gathers r, t, g and compares "gtr" with type, so type is given without the dot
     * and the match is case-sensitive.
     */
    public static boolean isFileOfType(String fileName, String type) {
        char[] charArray = fileName.toCharArray();
        String fileType = "";
        for (int i = charArray.length - 1; charArray[i] != '.' && i > 0; i--) {
            fileType += charArray[i];
        }
        fileType = new StringBuilder(fileType).reverse().toString();
        return fileType.equals(type);
    }

    /**
     * Runs the directory listing through isFileOfType, keeping the listing's order, and copies the
     * matches into an array sized to the match count.
     */
    public static String[] listFilesOfType(String type, Context context) {
        String[] fileList = listFiles(context);
        ArrayList<String> temp = new ArrayList<>();

        for (int i = 0; i < fileList.length; i++) {
            if (isFileOfType(fileList[i], type)) {
                temp.add(fileList[i]);
            }
        }

        String[] out = new String[temp.size()];

        for (int i = 0; i < out.length; i++) {
            out[i] = temp.get(i);
        }

        return out;
    }

    /**
     * Does nothing when the old file cannot be read. Otherwise it deletes the old file before
     * writing the content under newName, and that write shows the save toast for the new name.
     */
    public static void renameFile(String oldName, String newName, Context context) {
        EltanorFile file = new EltanorFile(oldName, context);
        String content = file.getContent();
        if (content == null) {
            return;
        }

        deleteFile(file.name, context);
        file.name = newName;
        file.writeToFile(content);
    }
}
