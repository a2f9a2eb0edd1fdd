/*
 * Enum singleton that holds one note dialog. openNote loads the verse's current note through
 * BibleDatabase.getNote and pre-fills an editor with it. It offers save and cancel, and delete
 * only when a non-empty note exists. Save or delete writes to the database at once. showNotes then
 * closes the dialog and starts, with FLAG_ACTIVITY_SINGLE_TOP, either the caller's own class
 * carrying its extras or ImpiedaProfeci.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Note editor dialog for one verse. Saving or deleting the note hands the "From" extra (1 after a
 * save, 2 after a delete) back to the reader that opened it (mode 0), or else opens the notes
 * list; either reloads and shows a message for it.
 */
public enum NoteStore {
    INSTANCE;

    private AlertDialog dialog;

    /**
     * @param verseRowId the verse's row id (_id in versiculos)
     * @param mode the screen that opens the editor: 0 reader, 1 favourites, 2 notes, 3 highlights
     */
    public void openNote(final Context context, int verseRowId, int mode) {
        release();
        final BibleDatabase database = BibleDatabase.getInstance(context);
        // The database methods take the row id as text.
        final String id = String.valueOf(verseRowId);
        final EditText input = new EditText(context);
        input.setHint(R.string.zpqhozFortal);
        String note = database.getNote(id);
        if (note != null) {
            input.setText(note);
            // Puts the cursor at the end, so typing continues the existing note.
            input.setSelection(note.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.aalcancaJhoz)
                .setView(input)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Saving empty text stores an empty string, not NULL; the list queries
                        // treat both as no note.
                        database.saveNote(id, input.getText().toString());
                        showNotes(context, 1, mode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        // A stored empty note shows only save and cancel, with no delete button.
        if (note != null && !note.isEmpty()) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    database.deleteNote(id);
                    showNotes(context, 2, mode);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    private void showNotes(Context context, int from, int mode) {
        release();
        // Mode 0 restarts the caller's own class, and the caller must be an Activity for the cast
        // below; modes 1 to 3 all go to ImpiedaProfeci.
        Intent intent = new Intent(context, mode == 0 ? context.getClass() : ImpiedaProfeci.class);
        if (mode == 0) {
            // The reader keeps the new intent, so its chapter extras go with it.
            intent.putExtras(((Activity) context).getIntent());
        }
        intent.putExtra("From", from);
        // With SINGLE_TOP, an instance of that activity already on top receives the intent through
        // onNewIntent instead of a new copy starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Closes the dialog, if open, and lets go of it and its screen. */
    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
