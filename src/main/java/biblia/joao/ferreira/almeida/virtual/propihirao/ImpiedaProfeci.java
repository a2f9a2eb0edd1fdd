/*
 * Shows a list of verses loaded through a CursorLoader from the notes content URI, binding each
 * row with an anonymous VerseCursorAdapter that formats the verse, colors the row from its "mark"
 * column and adds optional commentary and note text. A tap on a row opens its chapter, while a
 * long press or the row's menu button opens a context menu whose actions favorite, mark, share,
 * copy or open a note for that verse, most of them restarting the loader so the list queries
 * again. Marking an uncolored verse first saves the row's details in SharedPreferences and shows a
 * color bottom sheet; baproveZebadi later reads those values back and acts on the view it is
 * given. The cursor field is shared: getView and onContextItemSelected both take it from the
 * adapter, and onDestroy closes it.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapter.VerseCursorAdapter;
import dialog.NoteStore;

public class ImpiedaProfeci extends BaseActivity
		implements LoaderCallbacks<Cursor> {
	private ListView listView;
	private VerseCursorAdapter adapter;
	/**
	 * Paired by index with columnViewIds: SimpleCursorAdapter binds each named column to the view
	 * at the same index, so both arrays must keep the same length and order.
	 */
	String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
	int[] columnViewIds = {R.id.zfornaJudeu, R.id.qanimaiBrecha, R.id.arefinadExaust, R.id.sfalavVilan, R.id.pmessiasAtras};
	/**
	 * Default row background, read in onCreate; getView paints rows whose mark is "0" with it, and
	 * onCreateContextMenu compares a row's background against it to choose the mark item's title.
	 */
	private int highlightColor;
	/**
	 * Created by saveAndShowColorSheet and dismissed, cancelled and set to null by onPause,
	 * onDestroy and baproveZebadi, so a null value means no sheet is open.
	 */
	private BottomSheetDialog colorSheet;
	private TextView headerText;
	private ViewGroup rootView;
	private RelativeLayout loadingLayout;
	/**
	 * Taken from the "Ver" extra; zero, which is also what getInt returns when the extra is
	 * missing, means no scroll is scheduled.
	 */
	private int scrollToVerse;
	/**
	 * Read from the "fontSize" preference with default 0 and turned into a font scale in onResume.
	 */
	private int fontSize;
	/**
	 * Set whenever a note is opened, so that onDestroy releases NoteStore only after this screen
	 * used it.
	 */
	private boolean notesChanged;
	private VerseCursorAdapter.VerseHolder holder;
	/**
	 * Shared by getView, which takes the adapter's cursor on each bind, and onContextItemSelected,
	 * which moves it to the clicked row before reading columns.
	 */
	private Cursor cursor;
	private AppCompatActivity activity;
	/**
	 * Holds the delayed message posted by onNewIntent so onPause and onDestroy can remove it
	 * before it runs.
	 */
	private Runnable pendingRunnable;
	/**
	 * Used for every initLoader and restartLoader call here, so each reload replaces the same
	 * loader and its cursor.
	 */
	private static final int NOTE_LOADER_ID = 112;

	/**
	 * Handler's no-argument constructor binds it to the looper of the thread building the
	 * activity, so the delayed message from onNewIntent runs on the main thread.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	/**
	 * Plain Handler subclass; it overrides no message handling, so posted Runnables run as they
	 * are.
	 */
	private static class WeakHandler extends Handler {
		public WeakHandler(ImpiedaProfeci activity) {
			new WeakReference<ImpiedaProfeci>(activity);
		}
	}

	/**
	 * Sets up the action bar title, a full-screen loading overlay, a list header and the adapter,
	 * starts the loader, and schedules the scroll to the requested row. The loader's cursor
	 * reaches onLoadFinished, which hides the overlay and swaps the cursor into the adapter
	 * created further down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estavam_intent);
		activity = this;

		bibleHelper.setupWindow(context, getWindow());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// The custom action bar view carries the title TextView that is filled in below.
			final View customNav = LayoutInflater.from(this).inflate(R.layout.injust_etern, null);
			headerText = customNav.findViewById(R.id.fuzdsbPassas);

			actionBar.setCustomView(customNav);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		OfertasPorta.counter = 0;

		if (analyticsTracker != null) {
			analyticsTracker.logScreen(ImpiedaProfeci.this, "Notes");
		}

		headerText.setText(getResources().getString(R.string.tescolheMonte));

		// With the default 0, onResume builds the scale 1.0 and text stays at normal size.
		fontSize = preferences.getInt("fontSize", 0);
		// Stored in a static field so each getView call can pass the same format to
		// formatVerseText without reading preferences again.
		OfertasPorta.verseFormat = preferences.getString("umeditaFerroes", "DEFAULT");

		// forceLoad starts the query at once instead of waiting for the loader to decide to load.
		LoaderManager.getInstance(this).initLoader(NOTE_LOADER_ID, null, this).forceLoad();

		highlightColor = getResources().getColor(R.color.tayqnvCobicar);

		rootView = findViewById(android.R.id.content);

		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this.scrollToVerse = extras.getInt("Ver");
		}

		listView = findViewById(R.id.zcumpramDebaix);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Overlay that covers the content root with the default highlight color and a centered
		// spinner until onLoadFinished makes it invisible.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.tayqnvCobicar));

		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The same ProgressBar also serves as the list's empty view, so ListView toggles its
		// visibility with the adapter's emptiness while it sits inside the overlay.
		listView.setEmptyView(progressBar);


		// Plain pixel sizes, so the spinner's size in dp changes with screen density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingLayout.addView(progressBar, params);

		rootView.addView(loadingLayout);

		// Added as a non-selectable list header; it takes list position 0, which shifts every
		// verse row down by one position.
		final TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.tescolheMonte));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.kyqabvPavoes));
		header.setPadding(bibleHelper.dpToPx(context, 15),
				bibleHelper.dpToPx(context, 15),
				0,
				bibleHelper.dpToPx(context, 15));

		header.setGravity(Gravity.START);
		AbsListView.LayoutParams headerParams;
		// A freshly built TextView has no layout params yet, so the else branch is the one that
		// supplies the AbsListView params here.
		headerParams = (AbsListView.LayoutParams) header.getLayoutParams();
		if (headerParams != null) {
			headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		header.setLayoutParams(headerParams);
		listView.addHeaderView(header, null, false);

		// Starts with a null cursor that onLoadFinished supplies. getView lets the base class bind
		// the mapped columns first, then reads the bound texts and extra columns to style the row
		// and attach its click handlers.
		adapter = new VerseCursorAdapter(ImpiedaProfeci.this, R.layout.nkmjv_amarelo, null, columnNames, columnViewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				int bookIdColumn;

				// super.getView moves this cursor to the row being bound, so every column read
				// below must stay after that call to get this row's values.
				cursor = getCursor();
				View v = super.getView(position, convertView, parent);
				holder = (VerseCursorAdapter.VerseHolder) v.getTag();
				final TextView verseText = holder.text;
				final TextView verseNumberText = holder.number;
				final TextView chapterNumberText = holder.chapter;
				final TextView bookNameText = holder.bookName;
				final TextView commentText = holder.comment;
				final TextView noteText = holder.note;
				final ImageView menuButton = holder.menuButton;
				final ImageView shareButton = holder.shareButton;

				// These are the texts bound by the base class; they must parse as integers, or
				// parseInt throws NumberFormatException.
				final String chapterNoString = chapterNumberText.getText().toString();
				final String verseNoString = verseNumberText.getText().toString();
				final String verseTextString = bibleHelper.formatVerseText(verseText.getText().toString(), OfertasPorta.verseFormat);
				final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				bookIdColumn = cursor.getColumnIndexOrThrow("libro");
				final int chapterNo = Integer.parseInt(chapterNoString);
				final int verseNo = Integer.parseInt(verseNoString);
				final int bookId = Integer.parseInt(cursor.getString(bookIdColumn));
				// bookNo, the book's order, keys the commentary and note lookups, while bookId
				// keys the name, the chapter count and openChapter.
				final int bookNo = bibleDatabase.getBookOrder(bookId);
				final String bookName = bibleDatabase.getBookName(bookId);

				verseText.setText(Html.fromHtml(verseTextString));
				bookNameText.setText(bookName);
				// The colon added here is stripped again in onContextItemSelected before parsing:
				// "3" is shown as "3:" and read back as "3".
				chapterNumberText.setText(String.format("%s:", chapterNoString));

				// Mark "0" means no color: the row takes the default highlight and fixed button
				// and text colors. Any other value is a color id; for example a mark of "4" is
				// passed as 4 to getColorNameById and that name to getColorByName for the
				// background.
				if (mark.equals("0")) {
					v.setBackgroundColor(highlightColor);

					shareButton.setColorFilter(context.getResources().getColor(R.color.uplantaIncitou));
					menuButton.setColorFilter(context.getResources().getColor(R.color.kyqabvPavoes));

					chapterNumberText.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
					verseNumberText.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
					bookNameText.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));

				} else {
					v.setBackgroundColor(bibleHelper.getColorByName(context, bibleHelper.getColorNameById(Integer.parseInt(mark))));
					// Text and button colors change only when the stored "modType" equals
					// MODE_NIGHT_YES; the default MODE_NIGHT_NO leaves them as they are.
					if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
						shareButton.setColorFilter(context.getResources().getColor(R.color.dbeberemAcoites));
						menuButton.setColorFilter(context.getResources().getColor(R.color.kquerubeAcabad));
						chapterNumberText.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
						verseNumberText.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
						bookNameText.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
					}
				}

				// Only "1" gives italic; every other value resets to normal, which a recycled row
				// needs after showing an italic verse.
				if (bis.equals("1")) {
					verseText.setTypeface(null, Typeface.ITALIC);
				} else {
					verseText.setTypeface(null, Typeface.NORMAL);
				}

				// Resource flag "1" enables commentary. Clearing the text when hiding matters
				// because onCreateContextMenu reads this text to decide whether the copy-comment
				// item shows.
				if (getResources().getString(R.string.jtrasborCativei).equals("1")) {
					final String refText = bibleDatabase.getVerseComment(bookNo, chapterNo, verseNo);
					if (refText != null) {
						commentText.setVisibility(View.VISIBLE);
						commentText.setText(Html.fromHtml(refText));
					} else {
						commentText.setVisibility(View.GONE);
						commentText.setText("");
					}
				} else {
					commentText.setVisibility(View.GONE);
					commentText.setText("");
				}

				// Resource flag: "1" enables notes. Recycled rows are hidden when the lookup
				// returns null.
				if (getResources().getString(R.string.kminhaCosola).equals("1")) {
					String[] parts = {};
					final String htmlString = bibleDatabase.getVerseNote(bookNo, chapterNo, verseNo);
					if (htmlString != null) {
						// The note is pipe-separated and only the first segment is shown, in
						// quotes. A string without "|" is shown whole.
						parts = htmlString.split("\\|");
						noteText.setVisibility(View.VISIBLE);
						// This quoted first segment is also what the context menu's 7777 item
						// copies: a note "abc|def" is shown and copied as "abc" with its quotes.
						noteText.setText(String.format("\"%s\"", parts[0]));
					} else {
						noteText.setVisibility(View.GONE);
					}
				} else {
					noteText.setVisibility(View.GONE);
				}

				// Opens the chapter at this verse, passing the book's chapter count looked up for
				// bookId.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bibleHelper.openChapter(context, bookName, chapterNo, bookId,
								verseNo, bibleDatabase.getChapterCount(bookId), 0);
					}
				});

				// The button's context menu request travels up to the ListView, which builds
				// AdapterContextMenuInfo for the row that contains the button, so the menu acts on
				// that row.
				menuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openContextMenu(view);
					}
				});

				shareButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses the "FB" text style and the formatted verse text, not the raw
						// column value.
						final String shareText = bibleHelper.buildShareText(context, "FB",
								bookName, chapterNoString, verseNoString, verseTextString);

						if (analyticsTracker != null) {
							analyticsTracker.logEvent(context, "Verse", "Menu", "Facebook");

						}

						// The content URL is the app store listing for this package, with a
						// URL-encoded referrer that names the package again.
						final ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(shareText)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
										+ getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();

						final ShareDialog shareDialog = new ShareDialog(ImpiedaProfeci.this);
						shareDialog.show(content);
					}
				});
				return v;
			}
		};

		listView.setAdapter(adapter);
		// Long press on a row now opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only marks the row selected within the single-choice list; navigation happens in
				// the row's own click listener.
				view.setSelected(true);

			}
		});

		// Posted so it runs after the list has been laid out. Positions count the header, so "Ver"
		// 3 selects list position 3, which is adapter row 2.
		if (scrollToVerse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(scrollToVerse);
				}
			});
		}
	}

	/**
	 * Inflates the row menu and hides or retitles items from resource flags and the long-pressed
	 * row's state. The row's root must be a LinearLayout whose tag is a VerseHolder, as getView's
	 * rows are.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.coisa_entres, menu);

		final MenuItem fav = menu.findItem(R.id.fav);
		final MenuItem mark = menu.findItem(R.id.mark);
		final MenuItem whats = menu.findItem(R.id.whats);
		final MenuItem note = menu.findItem(R.id.note);
		final MenuItem copyCom = menu.findItem(R.id.copycom);
		final MenuItem listen = menu.findItem(R.id.listen);
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		final LinearLayout container = (LinearLayout) info.targetView;
		final VerseCursorAdapter.VerseHolder holder = (VerseCursorAdapter.VerseHolder) container.getTag();
		final TextView commentText = holder.comment;
		final TextView noteText = holder.note;
		// info.id comes from the cursor's _id column through CursorAdapter.getItemId and serves as
		// the verse key for favorites, marks and notes.
		final String selectedId = String.valueOf(info.id);
		final String commentString = String.valueOf(commentText.getText());
		final String noteString = String.valueOf(noteText.getText());

		// The listen item is hidden in every case.
		listen.setVisible(false);

		if (getResources().getString(R.string.jtrasborCativei).equals("0")) {
			copyCom.setVisible(false);
		}

		// Also hidden when the comment text equals the ziniquiInteira string, and when it is empty
		// because getView found no commentary.
		if (commentString.equals("") || commentString.contentEquals(context.getResources().getText(R.string.ziniquiInteira))) {
			copyCom.setVisible(false);
		}

		if (getResources().getString(R.string.kminhaCosola).equals("0")) {
			note.setVisible(false);

		} else {
			// When a note is present, an extra item with id 7777 is added. That id is handled
			// in onContextItemSelected, so the two must stay equal.
			if (!noteString.equals("")) {
				note.setTitle(getResources().getText(R.string.aalcancaJhoz));
				menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.xsucediEftsh));
			}
		}

		// Shown only when isWhatsAppInstalled reports the app present, which the share branch
		// checks again before sending.
		whats.setVisible(bibleHelper.isWhatsAppInstalled(context));

		if (bibleDatabase.isFavorite(selectedId)) {
			fav.setTitle(getResources().getText(R.string.hacharJctko));
		}

		// getView sets the row background with setBackgroundColor, which installs a ColorDrawable;
		// this cast relies on that. A row still in the default color gets the yberseAlguem title,
		// any colored row the ycobreGarfos title.
		if (((ColorDrawable) container.getBackground()).getColor() == highlightColor) {
			mark.setTitle(getResources().getText(R.string.yberseAlguem));
		} else {
			mark.setTitle(getResources().getText(R.string.ycobreGarfos));
		}
	}

	/**
	 * Moves the shared cursor to the clicked row, reads the displayed texts from the row holder,
	 * builds the three share strings, then dispatches on the item id. Each handled id returns
	 * true; anything else falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		cursor = adapter.getCursor();

		// Position 0 is the list header, so list position 1, the first verse row, maps to cursor
		// row 0.
		cursor.moveToPosition(position - 1);

		if (cursor.getCount() != 0 && cursor != null) {

			String selectedId;
			final LinearLayout container = (LinearLayout) info.targetView;
			final VerseCursorAdapter.VerseHolder holder = (VerseCursorAdapter.VerseHolder) container.getTag();

			final TextView verseNumberText = holder.number;
			final TextView verseText = holder.text;
			final TextView commentText = holder.comment;
			final TextView noteText = holder.note;
			final TextView chapterNumberText = holder.chapter;
			final TextView bookNameText = holder.bookName;

			// The same _id-based key that onCreateContextMenu used for the favorite check.
			selectedId = String.valueOf(info.id);
			final String verseNoString = String.valueOf(verseNumberText.getText());
			// Removes the colon that getView appended so the chapter parses as an integer.
			final String chapterNoString = String.valueOf(chapterNumberText.getText()).replace(":", "");
			final String verseTextString = String.valueOf(verseText.getText());
			final String bookNameString = String.valueOf(bookNameText.getText());
			final String commentString = String.valueOf(commentText.getText());
			final String noteString = String.valueOf(noteText.getText());

			// Each target gets its own text style key; "Other" text is also what the copy item
			// puts on the clipboard.
			final String shareFB = bibleHelper.buildShareText(context, "FB",
					bookNameString, chapterNoString, verseNoString, verseTextString);
			final String shareOther = bibleHelper.buildShareText(context, "Other",
					bookNameString, chapterNoString, verseNoString, verseTextString);
			final String shareWa = bibleHelper.buildShareText(context, "WA",
					bookNameString, chapterNoString, verseNoString, verseTextString);

			final int itemId = item.getItemId();
			if (itemId == R.id.fav) {
				// A different message is shown for each result of toggleFavorite; the restart
				// below then re-queries so the list shows the new state.
				if (bibleDatabase.toggleFavorite(selectedId)) {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
				} else {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
				}

				LoaderManager.getInstance(activity).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);
				return true;
			} else if (itemId == R.id.share) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent,
						getResources().getString(R.string.qikjrgPerdic)));
				return true;
			} else if (itemId == R.id.whats) {
				if (bibleHelper.isWhatsAppInstalled(context)) {
					try {
						// If not installed throws exception.
						if (analyticsTracker != null) {
							analyticsTracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}

						// Limiting the intent to this package sends the text straight to that app
						// without a chooser.
						Intent whatsIntent = new Intent();
						whatsIntent.setAction(Intent.ACTION_SEND);
						whatsIntent.setPackage("com.whatsapp");
						whatsIntent.putExtra(Intent.EXTRA_TEXT, shareWa);
						whatsIntent.setType("text/plain");
						startActivity(whatsIntent);
					} catch (android.content.ActivityNotFoundException ex) {
					}
				}
				return true;
			} else if (itemId == R.id.face) {
				if (analyticsTracker != null) {
					analyticsTracker.logEvent(context, "Chapter", "Menu", "Facebook");
				}

				final ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(shareFB)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
						.build();

				final ShareDialog shareDialog = new ShareDialog(ImpiedaProfeci.this);
				shareDialog.show(content);

				return true;
			} else if (itemId == R.id.note) {

				// Mode 2 is passed on as given; notesChanged makes onDestroy release NoteStore.
				NoteStore.INSTANCE.openNote(context, Integer.parseInt(selectedId), 2);
				notesChanged = true;

				return true;

			} else if (itemId == R.id.copy) {
				ClipboardManager clipboard = (ClipboardManager)
						getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {

					// Copies the formatted "Other" share text, not just the verse body.
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareOther);
					clipboard.setPrimaryClip(clip);

					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
				}

				return true;
			} else if (itemId == R.id.copycom) {

				// Nothing is copied for an empty comment, but the item still reports the selection
				// handled.
				if (!commentString.equals("")) {
					ClipboardManager clipboard = (ClipboardManager)
							getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {

						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentString);
						clipboard.setPrimaryClip(clip);

						bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
					}
				}

				return true;
			} else if (itemId == 7777) {
				ClipboardManager clipboard = (ClipboardManager)
						getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {

					// The note text here is the quoted first segment that getView displayed.
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteString);
					clipboard.setPrimaryClip(clip);

					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
				}

				return true;
			} else if (itemId == R.id.mark) {

				// Read before any change so the animation can start from the color the row shows
				// now.
				final int priorColor = ((ColorDrawable) container.getBackground()).getColor();
				final String markVal = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				// Mark "0" opens the color sheet; any other mark is cleared to 0 and the row fades
				// from its current color back to the default highlight.
				if (markVal.equals("0")) {
					saveAndShowColorSheet(selectedId, position,
							priorColor, verseNoString, verseTextString, bookNameString,
							Integer.parseInt(chapterNoString), bookId);
				} else {
					bibleDatabase.setMark(selectedId, 0);
					bibleHelper.animateBackground(context, container, priorColor, highlightColor, 300, 0);
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 3);

				}
				// Runs for both branches, so the list is queried again even while the color sheet
				// is still open.
				LoaderManager.getInstance(activity).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);
				return true;
			} else if (itemId == R.id.share_as_img) {

				if (analyticsTracker != null) {
					analyticsTracker.logEvent(context, "Chapter", "Menu", "Share with img");
				}

				final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				final Intent intent = new Intent(context, FareiMaravil.class);
				intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
				intent.putExtra("v_text", verseTextString);
				intent.putExtra("b_name", bookNameString);
				intent.putExtra("v_number", Integer.parseInt(verseNoString));
				intent.putExtra("c_number", Integer.parseInt(chapterNoString));
				intent.putExtra("b_id", bookId);
				intent.putExtra("imgBg", bibleHelper.getImageBackground(context));
				intent.putExtra("ref", "Verses");
				intent.putExtra("from", "verse");
				// A unique action string makes every such intent differ under Intent.filterEquals.
				intent.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(intent);

				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * A "From" extra of 0, or a missing one, leaves the screen as it is. Any other value reloads
	 * the list and shows a message after a delay: 1 picks zcwrmhSofre, any other value
	 * hsozinhEsteri.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Stores the new intent so later getIntent calls return it instead of the one that started
		// the activity.
		setIntent(intent);
		final Bundle extras = intent.getExtras();

		if (extras != null) {
			final int from = extras.getInt("From");
			if (from == 0) {
				return;
			}

			LoaderManager.getInstance(activity).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);

			final int messageRes =
					(from == 1) ? R.string.zcwrmhSofre : R.string.hsozinhEsteri;

			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 0);
				}
			};

			// Delayed by 300 ms; onPause removes it if the screen leaves the foreground first.
			handler.postDelayed(pendingRunnable, 300);
		}
	}

	/**
	 * Store and video entries depend on the "str" and "vid" flags, and the notes entry is hidden
	 * in every case.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Draws dividers between the menu's item groups.
		MenuCompat.setGroupDividerEnabled(menu, true);

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contrad_ordenar, menu);


		MenuItem notes = menu.findItem(R.id.menu_notes);
		final MenuItem store = menu.findItem(R.id.menu_store);
		final MenuItem video = menu.findItem(R.id.menu_video);


		if (!bibleHelper.isEnabled(context, "str")) {
			store.setVisible(false);
		}


		if (!bibleHelper.isEnabled(context, "vid")) {
			video.setVisible(false);
		}

		notes.setVisible(false);


		return true;
	}

	/**
	 * Each entry logs its click when analytics is available and then opens another screen, a
	 * chooser or a link; unknown ids go to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		final int itemId = item.getItemId();

		if (itemId == R.id.menu_home) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(this.context, "Note menu", "Click", "Home");
			}
			intent = new Intent(this, BaalinMuitos.class);
			startActivity(intent);

			return true;

		} else if (itemId == R.id.menu_settings) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Settings");
			}

			intent = new Intent(this, CompaixMorrer.class);
			startActivity(intent);

			return true;

		} else if (itemId == R.id.menu_fav) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Favorites");
			}

			intent = new Intent(this, DespidAssiria.class);
			startActivity(intent);

			return true;
		} else if (itemId == R.id.menu_high) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Marked");
			}

			intent = new Intent(this, ResgateZsioh.class);
			startActivity(intent);

			return true;
		} else if (itemId == android.R.id.home) {

			// Runs the back action and still passes the item to super, returning super's result.
			onBackPressed();

			return super.onOptionsItemSelected(item);
		} else if (itemId == R.id.menu_feedback) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Feedback");
			}

			Intent emailIntent = new android.content.Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[]{getResources().getString(R.string.sdeitaSobrem)});
			emailIntent.putExtra(
					android.content.Intent.EXTRA_SUBJECT,
					getResources().getString(
							R.string.wrcmfaMalhado)
							+ ": "
							+ getPackageName()
			);
			// The message/rfc822 type limits the chooser to apps that handle email.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent,
					getResources().getString(R.string.mproveitYdavq)));

			return true;

		} else if (itemId == R.id.menu_store) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Store");
			}

			bibleHelper.openLink(context, "str");

			return true;

		} else if (itemId == R.id.menu_video) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Video");
			}

			bibleHelper.openLink(context, "vid");

			return true;

		} else if (itemId == R.id.menu_ads) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Note menu", "Click", "Remove ads");
			}
			intent = new Intent(this, EntendiFiliste.class);
			// The screen is only started when both resource strings are non-empty; otherwise the
			// click is consumed with no visible effect.
			if (context.getResources().getString(R.string.dysconGilgal).equals("")) {
				return true;
			} else if (context.getResources().getString(R.string.nbondaEstupid).equals("")) {
				return true;
			} else {
				startActivity(intent);
			}

			return true;

		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Builds the scale text from fontSize and parses it, since Float.parseFloat accepts the
	 * trailing "f": fontSize 2 gives "1.2f", a scale of 1.2, while fontSize 15 gives "1.15f", a
	 * scale of 1.15.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String fontScaleText = "1." + fontSize + "f";
		bibleHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));

		preferences.edit().putString("ExtraData", "").apply();
	}

	/**
	 * Drops the pending message so it cannot appear while paused, and closes the color sheet and
	 * nulls it so later code treats it as gone.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Removes the pending message, detaches the cursor from the adapter and closes the last one
	 * seen through the shared field, then clears the adapter, releases NoteStore only when a note
	 * was opened and closes any open sheet.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		if (adapter != null) {
			adapter.swapCursor(null);
		}

		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (holder != null) {
			holder = null;
		}

		if (notesChanged) {
			NoteStore.INSTANCE.release();
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	/**
	 * Queries the whole notes URI with no projection, selection or sort, so every column comes
	 * back, including the "mark", "bis", "libro" and _id columns that getView and the menus read.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Uri notesUri = PrataAjudan.getInstance().notesUri;
		return new CursorLoader(context, notesUri, null, null, null, null);

	}

	/**
	 * The overlay is hidden on every result. swapCursor, unlike changeCursor, does not close the
	 * old cursor; an empty result shows a long message.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		loadingLayout.setVisibility(View.INVISIBLE);

		if (cursor != null && !cursor.isClosed()) {
			adapter.swapCursor(cursor);

			if (cursor.getCount() == 0) {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ramedrPintan)), "LONG", 0);
			}
		}
	}

	/**
	 * Detaches the cursor when the loader resets and closes the one the adapter held, if any.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			Cursor oldCursor = adapter.swapCursor(null);

			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	/**
	 * Saves the row's id, list position, current color and text fields under preference keys that
	 * baproveZebadi reads back, then shows the color sheet on the UI thread. The two methods must
	 * use the same keys.
	 */
	public void saveAndShowColorSheet(final String selectedId, final int position,
									  final int priorColor, final String verseNoString,
									  final String verseTextString, final String bookNameString,
									  final int chapterNo, final int bookId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ver_id_color", selectedId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", priorColor);
				editor.putInt("ver_capitulo", chapterNo);
				editor.putInt("ver_id_libro", bookId);
				editor.putString("qanimaiBrechaber", verseNoString);
				editor.putString("ver_text", verseTextString);
				editor.putString("ver_nombre_libro", bookNameString);
				editor.apply();

				// Devices at Lollipop or above get esbofet_suscit; older ones get irmaos_filho.
				final int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
						R.layout.esbofet_suscit : R.layout.irmaos_filho;

				View sheetView = getLayoutInflater().inflate(layoutId, null);

				colorSheet = new BottomSheetDialog(ImpiedaProfeci.this);
				colorSheet.setContentView(sheetView);

				// Showing a dialog for a finishing activity would fail, so the sheet is built but
				// shown only while the activity is still active.
				if (activity != null && !activity.isFinishing()) {
					colorSheet.show();
				}
			}
		});
	}


	/**
	 * Closes the color sheet, reads the row details saved by saveAndShowColorSheet, and acts on
	 * the id of the given view: ten color choices, favorite, note, share, copy and share as image.
	 * Missing values fall back to id "1", position 0 and the default highlight as prior color.
	 */
	public void baproveZebadi(final View view) {
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}

		final String selectedId = preferences.getString("ver_id_color", "1");

		final String verseNoString = preferences.getString("qanimaiBrechaber", "1");
		final String verseTextString = preferences.getString("ver_text", "");
		final String bookNameString = preferences.getString("ver_nombre_libro", "");
		final int position = preferences.getInt("ver_position_color", 0);
		final int priorColor = preferences.getInt("ver_prior_color", highlightColor);
		final int chapterNo = preferences.getInt("ver_capitulo", 0);
		final int bookId = preferences.getInt("ver_id_libro", 0);
		// The saved position counts the list header, the same position the context menu received.
		final View container = bibleHelper.getViewByPosition(position, listView);
		final String shareOther = bibleHelper.buildShareText(context, "Other",
				bookNameString, String.valueOf(chapterNo), verseNoString, verseTextString);

		// A saved mark animates to the new color, otherwise the animation runs back to the prior color.
		final int viewId = view.getId();
		if (viewId == R.id.gray) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftGray"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftGray"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftGray"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.blue) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftBlue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftBlue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftBlue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.pink) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftPink"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftPink"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftPink"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.skyblue) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftSkyblue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftSkyblue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftSkyblue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.marineblue) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftMarineblue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftMarineblue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftMarineblue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.yellow) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftYellow"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftYellow"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftYellow"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.orange) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftOrange"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftOrange"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftOrange"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.violet) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftViolet"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftViolet"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftViolet"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.green) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftGreen"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftGreen"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftGreen"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.brown) {
			if (bibleDatabase.setMark(selectedId, bibleHelper.getColorIdByName("SoftBrown"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftBrown"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftBrown"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.xlavradDeixaio) {
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			}

			if (bibleDatabase.toggleFavorite(selectedId)) {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
			} else {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
			}
		} else if (viewId == R.id.ucsgtCantai) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}

			// Mode 2 matches the context menu's note action, and notesChanged again schedules the
			// NoteStore release.
			NoteStore.INSTANCE.openNote(context, Integer.parseInt(selectedId), 2);
			notesChanged = true;

		} else if (viewId == R.id.tistamVestido) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Menu", "Share");
			}

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent,
					getResources().getString(R.string.qikjrgPerdic)));
		} else if (viewId == R.id.ycabiamGeneal) {
			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy");
			}

			final ClipboardManager clipboard = (ClipboardManager)
					getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// Unlike the context menu's copy, this copies only the verse text, without the
				// share formatting.
				final ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseTextString);
				clipboard.setPrimaryClip(clip);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
			}

		} else if (viewId == R.id.twokdiSanta) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Menu", "Share as img");
			}

			final Intent intent = new Intent(context, FareiMaravil.class);
			intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
			intent.putExtra("v_text", verseTextString);
			intent.putExtra("b_name", bookNameString);
			intent.putExtra("v_number", Integer.parseInt(verseNoString));
			intent.putExtra("c_number", chapterNo);
			intent.putExtra("b_id", bookId);
			intent.putExtra("imgBg", bibleHelper.getImageBackground(context));
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);
		}

		view.setSelected(true);

		// Runs after every branch, including share and copy, so the list is queried again after
		// any choice from the sheet.
		LoaderManager.getInstance(activity).restartLoader(NOTE_LOADER_ID, null, this);
	}
}
