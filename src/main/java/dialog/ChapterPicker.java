/*
 * Enum singleton that holds at most one chapter dialog. open closes any earlier dialog, builds the
 * labels "1" to chapterCount in a five-column grid, and shows it titled with the book name. A tap
 * closes the dialog and starts PerpleDario with the book, the 1-based chapter, the chapter count
 * and the name. Screens should call release when they go away, so the held dialog does not outlive
 * them.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import biblia.joao.ferreira.almeida.virtual.propihirao.PerpleDario;

/**
 * Dialog with a grid of the book's chapter numbers; picking one opens that chapter in the reader.
 */
public enum ChapterPicker {
    INSTANCE;

    private AlertDialog dialog;

    public void open(final Context context, final int book, final int chapterCount, final String bookName) {
        // The enum field holds only one dialog, so any earlier one is closed before it is
        // replaced.
        release();
        // chapterCount 0 gives an empty grid; a negative count throws NegativeArraySizeException.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the reader starts, so it is not left behind over the
                // calling screen.
                release();
                Intent intent = new Intent(context, PerpleDario.class);
                intent.putExtra("Book", book);
                // Grid positions start at 0 and chapters at 1, so position 4 opens chapter 5.
                intent.putExtra("Chap", position + 1);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("BookName", bookName);
                context.startActivity(intent);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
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
