/*
 * Shows the saved recordings as rows with delete, play and rename controls. Each bind strips the
 * display name at its first dot and wires three listeners: delete asks for confirmation, removes
 * the file and has MainActivity reload the list; play hands the file name to MainActivity and
 * closes the list; edit switches the row between its name view and a text field and renames the
 * file on the second tap. The FilesListItem is updated in place after a rename so later taps use
 * the new file name.
 */
package com.eltanor.realisticguitar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class FilesListAdapter extends RecyclerView.Adapter<FilesListAdapter.ViewHolder> {

    private List<FilesListItem> listItems;

    private Context context;

    /**
     * Owning screen, called back to reload the list, play a recording and close the list.
     */
    private MainActivity activity;

    public FilesListAdapter(List<FilesListItem> listItems, Context context, MainActivity activity) {
        this.listItems = listItems;
        this.context = context;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final FilesListItem filesListItem = listItems.get(position);

        TextView Name = holder.Name;
        final TextInputLayout editTextLayout = holder.editTextLayout;
        final TextInputEditText editText = holder.editText;
        final ImageView Delete = holder.Delete;
        final ImageView Play = holder.Play;
        final ImageView Edit = holder.Edit;

        StringBuilder name = new StringBuilder();
        // Copies characters up to the first dot, so "take1.rgr" shows as "take1" and a name with
        // no dot shows whole.
        for (int i=0;i<filesListItem.name.length() && filesListItem.name.charAt(i)!='.';i++) {
            name.append(filesListItem.name.charAt(i));
        }

        holder.Name.setText(name.toString());

        holder.Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle("Delete recording")
                        .setMessage("Are you sure you want to delete this recording?")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EltanorFile.deleteFile(filesListItem.name, context);
                                // Asks the activity to reload the list only after the file has
                                // been deleted.
                                activity.loadRecyclerView();
                            }
                        })

                        // A null listener allows the button to dismiss the dialog and take no further action.
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

        holder.Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playRecording(filesListItem.name);
                activity.closeFilesList();
            }
        });

        holder.Edit.setOnClickListener(new View.OnClickListener() {

            // Edit-mode flag held by this listener instance; every bind makes a new listener whose
            // flag starts false.
            boolean editing=false;

            @Override
            public void onClick(View view) {

                // The first tap only enters edit mode; the rename happens on the next tap, when
                // the icon shows the check.
                if (!editing) {
                    Name.setVisibility(View.GONE);
                    editTextLayout.setVisibility(View.VISIBLE);
                    Delete.setVisibility(View.GONE);
                    Play.setVisibility(View.GONE);
                    Edit.setImageResource(R.drawable.ic_check);
                    editing = true;
                } else {

                    // The rename target is the cleaned text plus ".rgr"; typing "a.b" gives
                    // "a_b.rgr".
                    String s = checkForIllegalChars(editText.getText().toString());
                    // An empty entry, or the name of another recording, leaves the row in edit
                    // mode, and nothing is renamed.
                    if (editText.getText().toString()!=null && !editText.getText().toString().equals("")
                            && (filesListItem.name.equals(s+".rgr") || !context.getFileStreamPath(s+".rgr").exists())){

                        Name.setVisibility(View.VISIBLE);
                        editTextLayout.setVisibility(View.GONE);
                        Delete.setVisibility(View.VISIBLE);
                        Play.setVisibility(View.VISIBLE);
                        Edit.setImageResource(R.drawable.ic_action_edit);
                        Name.setText(s);
                        // Renames on disk first, then updates the item so later delete and play
                        // taps use the new file name.
                        EltanorFile.renameFile(filesListItem.name, s+".rgr", context);
                        filesListItem.name = s+".rgr";
                        editing=false;
                    }

                }


            }

            // Replaces each '.' and '/' with '_'; a dot in the name would cut the displayed name
            // short, since the display stops at the first dot.
            public String checkForIllegalChars(String s) {
                char[] chars = s.toCharArray();
                for (int i=0;i<chars.length;i++)
                    // A path separator would make the name a path, which openFileOutput refuses.
                    if (chars[i]=='.' || chars[i]=='/') chars[i]='_';

                return String.valueOf(chars);
            }

        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Caches the row's child views, looked up by id once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView Name;
        public TextInputEditText editText;
        public TextInputLayout editTextLayout;
        public ImageView Delete;
        public ImageView Play;
        public ImageView Edit;

        public ViewHolder(@NonNull View view) {
            super(view);

            Name = view.findViewById(R.id.name);
            Delete = view.findViewById(R.id.delete);
            Play = view.findViewById(R.id.play);
            Edit = view.findViewById(R.id.edit);
            editText = view.findViewById(R.id.textInput);
            editTextLayout = view.findViewById(R.id.inputTextLayout);
        }
    }

    /**
     * Using the position as view type keeps a separate recycling pool per row, so a holder is only
     * reused for the same position; onCreateViewHolder ignores the type and inflates the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
