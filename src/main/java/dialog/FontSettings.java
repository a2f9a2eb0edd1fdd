/*
 * Enum singleton that holds one text-size dialog at a time. show lists the labels "1.0" to "1.9"
 * and pre-selects the stored index. A pick saves the index, closes the dialog, and then either
 * recreates the calling activity (daily 7) or starts PerpleDario at the passed position and
 * finishes the caller. The preference is written before the next screen starts, so that screen
 * reads the new size when it is built.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.propihirao.PerpleDario;

/**
 * Text size dialog: ten steps, stored as pref "fontSize" 0-9 (the screens scale text by "1." +
 * fontSize). After a choice the reader is opened again at the same verse so the new size applies;
 * from the settings (daily 7, no chapter) the calling screen is recreated instead.
 */
public enum FontSettings {
    INSTANCE;

    private AlertDialog dialog;

    public void show(final Context context, final int verse, final int book, final int chap, final int chapCount,
                     final String name, final int daily) {
        // Closes any dialog still open from an earlier call before building a new one.
        release();
        String[] sizes = new String[10];
        for (int i = 0; i < sizes.length; i++) {
            // Label i reads "1.i", so index 0 shows "1.0" and index 9 shows "1.9". The stored
            // value is the index, not the label.
            sizes[i] = "1." + i;
        }
        // With nothing stored, entry 0 ("1.0") is checked.
        int current = BibleHelper.INSTANCE.getPreferences(context).getInt("fontSize", 0);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.verses_text_size)
                .setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        BibleHelper.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                        // The dialog is closed before the activity is recreated or finished, so it
                        // stays attached to no screen that is going away.
                        release();
                        // recreate rebuilds the same activity, which then reads fontSize again. A
                        // context that is not an Activity gets no refresh.
                        if (daily == 7) {
                            if (context instanceof Activity) {
                                ((Activity) context).recreate();
                            }
                            return;
                        }
                        Intent intent = new Intent(context, PerpleDario.class);
                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", chap);
                        intent.putExtra("Ver", verse);
                        intent.putExtra("ChapQuant", chapCount);
                        intent.putExtra("BookName", name);
                        intent.putExtra("Daily", daily);
                        // Starting the new reader and finishing the current one replaces the
                        // screen rather than stacking a second copy.
                        context.startActivity(intent);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .create();
        dialog.show();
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
