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
	 * Paired by index with columnViewIds: "texto" binds to the first id, "numero" to the second,
	 * and so on. Both arrays must keep the same length and order.
	 */
	String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
	int[] columnViewIds = {R.id.zfornaJudeu, R.id.qanimaiBrecha, R.id.arefinadExaust, R.id.sfalavVilan, R.id.pmessiasAtras};
	private int highlightColor;
	private BottomSheetDialog colorSheet;
	private TextView headerText;
	private ViewGroup rootView;
	private RelativeLayout loadingLayout;
	private int scrollToVerse;
	private int fontSize;
	private boolean notesChanged;
	private VerseCursorAdapter.VerseHolder holder;
	private Cursor cursor;
	private AppCompatActivity activityRef;
	private Runnable pendingRunnable;
	private static final int NOTE_LOADER_ID = 112;

	private final WeakHandler handler = new WeakHandler(this);

	private static class WeakHandler extends Handler {
		public WeakHandler(ImpiedaProfeci activity) {
			new WeakReference<ImpiedaProfeci>(activity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estavam_intent);
		activityRef = this;

		bibleHelper.setupWindow(context, getWindow());

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			final View customNav = LayoutInflater.from(this).inflate(R.layout.injust_etern, null);
			headerText = customNav.findViewById(R.id.fuzdsbPassas);

			actionBar.setCustomView(customNav);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Resets the shared chapter position whenever this screen is created.
		OfertasPorta.counter = 0;

		if (analyticsTracker != null) {
			analyticsTracker.logScreen(ImpiedaProfeci.this, "Notes");
		}

		headerText.setText(getResources().getString(R.string.tescolheMonte));

		// A stored font size of 0 or a missing one yields a scale of 1.0 in onResume.
		fontSize = preferences.getInt("fontSize", 0);
		OfertasPorta.verseFormat = preferences.getString("umeditaFerroes", "DEFAULT");

		// forceLoad starts the query immediately, not only after a content change.
		LoaderManager.getInstance(this).initLoader(NOTE_LOADER_ID, null, this).forceLoad();

		highlightColor = getResources().getColor(R.color.tayqnvCobicar);

		rootView = findViewById(android.R.id.content);

		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			this.scrollToVerse = extras.getInt("Ver");
		}

		listView = findViewById(R.id.zcumpramDebaix);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Full-screen overlay with a centered 100x100 spinner, placed over the content root until
		// the first load finishes.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.tayqnvCobicar));

		ProgressBar pGBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		pGBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pGBar.setIndeterminate(true);
		listView.setEmptyView(pGBar);


		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loadingLayout.addView(pGBar, params);

		rootView.addView(loadingLayout);

		final TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.tescolheMonte));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.kyqabvPavoes));
		header.setPadding(bibleHelper.dpToPx(context, 15),
				bibleHelper.dpToPx(context, 15),
				0,
				bibleHelper.dpToPx(context, 15));

		header.setGravity(Gravity.START);
		AbsListView.LayoutParams params2;
		params2 = (AbsListView.LayoutParams) header.getLayoutParams();
		if (params2 != null) {
			params2.width = -1;
			params2.height = -2;
		} else {
			params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		header.setLayoutParams(params2);
		// Passing false for isSelectable keeps taps off the title row. Adding this header shifts
		// every adapter position by one, which onContextItemSelected undoes with position - 1.
		listView.addHeaderView(header, null, false);

		adapter = new VerseCursorAdapter(ImpiedaProfeci.this, R.layout.nkmjv_amarelo, null, columnNames, columnViewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				int columnindex;

				cursor = getCursor();
				View v = super.getView(position, convertView, parent);
				holder = (VerseCursorAdapter.VerseHolder) v.getTag();
				final TextView vText = holder.text;
				final TextView vNumber = holder.number;
				final TextView chapterNumberText = holder.chapter;
				final TextView bName = holder.bookName;
				final TextView noteText = holder.comment;
				final TextView snippetText = holder.note;
				final ImageView mdore_bn = holder.menuButton;
				final ImageView share_bn = holder.shareButton;

				final String chapterNoString = chapterNumberText.getText().toString();
				final String verseNoString = vNumber.getText().toString();
				final String vText_s = bibleHelper.formatVerseText(vText.getText().toString(), OfertasPorta.verseFormat);
				final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final String Vbis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				columnindex = cursor.getColumnIndexOrThrow("libro");
				// super.getView has just rebound the cursor columns, so the chapter and verse
				// views still hold bare digits here. The ":" suffix is only added below, and
				// parseInt would throw once it is present.
				final int chapterNo = Integer.parseInt(chapterNoString);
				final int verseNo = Integer.parseInt(verseNoString);
				final int b_id = Integer.parseInt(cursor.getString(columnindex));
				final int bookNo = bibleDatabase.getBookOrder(b_id);
				final String bookName = bibleDatabase.getBookName(b_id);

				vText.setText(Html.fromHtml(vText_s));
				bName.setText(bookName);
				chapterNumberText.setText(String.format("%s:", chapterNoString));

				// A mark of "0" means the verse carries no color. The row keeps the default
				// highlight background, and any other value is parsed as a color id.
				if (mark.equals("0")) {
					v.setBackgroundColor(highlightColor);

					share_bn.setColorFilter(context.getResources().getColor(R.color.uplantaIncitou));
					mdore_bn.setColorFilter(context.getResources().getColor(R.color.kyqabvPavoes));

					chapterNumberText.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
					vNumber.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
					bName.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));

				} else {
					v.setBackgroundColor(bibleHelper.getColorByName(context, bibleHelper.getColorNameById(Integer.parseInt(mark))));
					// Only marked rows switch icon and text colors, and only when the stored
					// modType is 2. The default of 1 leaves them as they are.
					if (preferences.getInt("modType", 1) == 2) {
						share_bn.setColorFilter(context.getResources().getColor(R.color.dbeberemAcoites));
						mdore_bn.setColorFilter(context.getResources().getColor(R.color.kquerubeAcabad));
						chapterNumberText.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
						vNumber.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
						bName.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
					}
				}

				if (Vbis.equals("1")) {
					vText.setTypeface(null, Typeface.ITALIC);
				} else {
					vText.setTypeface(null, Typeface.NORMAL);
				}

				// Resource flag: "1" shows the stored verse note. Any other value hides it and
				// clears its text, so a recycled row never keeps an old note.
				if (getResources().getString(R.string.jtrasborCativei).equals("1")) {
					final String refText = bibleDatabase.getVerseComment(bookNo, chapterNo, verseNo);
					if (refText != null) {
						noteText.setVisibility(View.VISIBLE);
						noteText.setText(Html.fromHtml(refText));
					} else {
						noteText.setVisibility(View.GONE);
						noteText.setText("");
					}
				} else {
					noteText.setVisibility(View.GONE);
					noteText.setText("");
				}

				// Resource flag: "1" enables snippets. Recycled rows are hidden when the lookup
				// returns null.
				if (getResources().getString(R.string.kminhaCosola).equals("1")) {
					String[] sub = {};
					final String htmlString = bibleDatabase.getVerseNote(bookNo, chapterNo, verseNo);
					if (htmlString != null) {
						// The snippet is pipe-separated and only the first segment is shown, in
						// quotes. A string without "|" is shown whole.
						sub = htmlString.split("\\|");
						snippetText.setVisibility(View.VISIBLE);
						snippetText.setText(String.format("\"%s\"", sub[0]));
					} else {
						snippetText.setVisibility(View.GONE);
					}
				} else {
					snippetText.setVisibility(View.GONE);
				}

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bibleHelper.openChapter(context, bookName, chapterNo, b_id,
								verseNo, bibleDatabase.getChapterCount(b_id), 0);
					}
				});

				mdore_bn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vi) {
						openContextMenu(vi);
					}
				});

				share_bn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final String shareText = bibleHelper.buildShareText(context, "FB",
								bookName, chapterNoString, verseNoString, vText_s);

						if (analyticsTracker != null) {
							analyticsTracker.logEvent(context, "Verse", "Menu", "Facebook");

						}

						// The Play Store link carries a percent-encoded referrer, so the whole utm
						// string stays one query parameter value.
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
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				view.setSelected(true);

			}
		});

		// Posted so the selection is applied after the list has its adapter and layout.
		// scrollToVerse is used as a list position, header included.
		if (scrollToVerse != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(scrollToVerse);
				}
			});
		}
	}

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
		final VerseCursorAdapter.VerseHolder holder2 = (VerseCursorAdapter.VerseHolder) container.getTag();
		final TextView noteText = holder2.comment;
		final TextView snippetText = holder2.note;
		final String id_selected = String.valueOf(info.id);
		final String noteText_s = String.valueOf(noteText.getText());
		final String snippetText_s = String.valueOf(snippetText.getText());

		listen.setVisible(false);

		if (getResources().getString(R.string.jtrasborCativei).equals("0")) {
			copyCom.setVisible(false);
		}

		// Copying the note is hidden when the row has no note text, or when it equals the
		// copied-confirmation string.
		if (noteText_s.equals("") || noteText_s.contentEquals(context.getResources().getText(R.string.ziniquiInteira))) {
			copyCom.setVisible(false);
		}

		if (getResources().getString(R.string.kminhaCosola).equals("0")) {
			note.setVisible(false);

		} else {
			// When a snippet is present, an extra item with id 7777 is added. That id is handled
			// in onContextItemSelected, so the two must stay equal.
			if (!snippetText_s.equals("")) {
				note.setTitle(getResources().getText(R.string.aalcancaJhoz));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.xsucediEftsh));
			}
		}

		whats.setVisible(bibleHelper.isWhatsAppInstalled(context));

		// Relabels the favourite item when the verse is already a favourite, so the same item
		// reads as its removal.
		if (bibleDatabase.isFavorite(id_selected)) {
			fav.setTitle(getResources().getText(R.string.hacharJctko));
		}

		// The menu title is chosen by comparing the row background with highlightColor. getView
		// sets a ColorDrawable background on every row, so the cast holds only while rows are
		// built by that adapter.
		if (((ColorDrawable) container.getBackground()).getColor() == highlightColor) {
			mark.setTitle(getResources().getText(R.string.yberseAlguem));
		} else {
			mark.setTitle(getResources().getText(R.string.ycobreGarfos));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		cursor = adapter.getCursor();

		// The list has one non-selectable header view added in onCreate, so list positions are one
		// ahead of cursor rows. Position 1 is cursor row 0, and the header itself at position 0
		// would map to -1.
		cursor.moveToPosition(position - 1);

		if (cursor.getCount() != 0 && cursor != null) {

			String id_selected;
			final LinearLayout container = (LinearLayout) info.targetView;
			final VerseCursorAdapter.VerseHolder holder = (VerseCursorAdapter.VerseHolder) container.getTag();

			final TextView vNumber = holder.number;
			final TextView vText = holder.text;
			final TextView noteText = holder.comment;
			final TextView snippetText = holder.note;
			final TextView chapterNumberText = holder.chapter;
			final TextView bName = holder.bookName;

			id_selected = String.valueOf(info.id);
			final String vNumberStringVal = String.valueOf(vNumber.getText());
			// The chapter view shows "N:" after getView, so the colon is removed before the value
			// is parsed or shared.
			final String chapterNoString = String.valueOf(chapterNumberText.getText()).replace(":", "");
			final String vTextStringVal = String.valueOf(vText.getText());
			final String bNameStringVal = String.valueOf(bName.getText());
			final String noteTexts = String.valueOf(noteText.getText());
			final String snippetTexts = String.valueOf(snippetText.getText());

			final String shareFB = bibleHelper.buildShareText(context, "FB",
					bNameStringVal, chapterNoString, vNumberStringVal, vTextStringVal);
			final String shareOther = bibleHelper.buildShareText(context, "Other",
					bNameStringVal, chapterNoString, vNumberStringVal, vTextStringVal);
			final String shareWa = bibleHelper.buildShareText(context, "WA",
					bNameStringVal, chapterNoString, vNumberStringVal, vTextStringVal);

			final int itemId = item.getItemId();
			if (itemId == R.id.fav) {
				if (bibleDatabase.toggleFavorite(id_selected)) {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
				} else {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
				}

				// Restarts the loader so the favourite change is reflected in the reloaded cursor.
				LoaderManager.getInstance(activityRef).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);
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
				// Checked again because the app may have been removed since the menu was built. A
				// missing target activity is swallowed.
				if (bibleHelper.isWhatsAppInstalled(context)) {
					try {
						// If not installed throws exception.
						if (analyticsTracker != null) {
							analyticsTracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}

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

				NoteStore.INSTANCE.openNote(context, Integer.parseInt(id_selected), 2);
				// Records that the note editor was opened, so onDestroy releases NoteStore only
				// when it was used.
				notesChanged = true;

				return true;

			} else if (itemId == R.id.copy) {
				ClipboardManager clipboard = (ClipboardManager)
						getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {

					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareOther);
					clipboard.setPrimaryClip(clip);

					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
				}

				return true;
			} else if (itemId == R.id.copycom) {

				if (!noteTexts.equals("")) {
					ClipboardManager clipboard1 = (ClipboardManager)
							getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard1 != null) {

						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteTexts);
						clipboard1.setPrimaryClip(clip);

						bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
					}
				}

				return true;
			} else if (itemId == 7777) {
				ClipboardManager clipboards = (ClipboardManager)
						getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboards != null) {

					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), snippetTexts);
					clipboards.setPrimaryClip(clip);

					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
				}

				return true;
			} else if (itemId == R.id.mark) {

				// priorColor is read before any change so the animation can run from the color
				// currently shown.
				final int priorColor = ((ColorDrawable) container.getBackground()).getColor();
				final String markVal = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				final int b_id = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				// Unmarked verses open the color picker. Marked verses are cleared straight to 0
				// and animate back to the highlight background.
				if (markVal.equals("0")) {
					saveAndShowColorSheet(id_selected, position,
							priorColor, vNumberStringVal, vTextStringVal, bNameStringVal,
							Integer.parseInt(chapterNoString), b_id);
				} else {
					bibleDatabase.setMark(id_selected, 0);
					bibleHelper.animateBackground(context, container, priorColor, highlightColor, 300, 0);
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 3);

				}
				// Reloading the cursor makes the "mark" column match what was just written.
				LoaderManager.getInstance(activityRef).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);
				return true;
			} else if (itemId == R.id.share_as_img) {

				if (analyticsTracker != null) {
					analyticsTracker.logEvent(context, "Chapter", "Menu", "Share with img");
				}

				final int b_id2 = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

				final Intent inte = new Intent(context, FareiMaravil.class);
				inte.putExtra("ChapQuant", bibleDatabase.getChapterCount(b_id2));
				inte.putExtra("v_text", vTextStringVal);
				inte.putExtra("b_name", bNameStringVal);
				inte.putExtra("v_number", Integer.parseInt(vNumberStringVal));
				inte.putExtra("c_number", Integer.parseInt(chapterNoString));
				inte.putExtra("b_id", b_id2);
				inte.putExtra("imgBg", bibleHelper.getImageBackground(context));
				inte.putExtra("ref", "Verses");
				inte.putExtra("from", "verse");
				// A unique action string per launch makes each Intent distinct even when all
				// extras are equal.
				inte.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(inte);

				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		final Bundle extras = intent.getExtras();

		if (extras != null) {
			// A missing "From" extra reads as 0 and leaves without a reload. 1 selects one
			// message, and any other non-zero value selects the other.
			final int from = extras.getInt("From");
			if (from == 0) {
				return;
			}

			LoaderManager.getInstance(activityRef).restartLoader(NOTE_LOADER_ID, null, ImpiedaProfeci.this);

			final int messageRes =
					(from == 1) ? R.string.zcwrmhSofre : R.string.hsozinhEsteri;

			pendingRunnable = new Runnable() {
				@Override
				public void run() {
					bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 0);
				}
			};

			// Shown after 300 ms on the activity's handler. onPause and onDestroy remove this
			// runnable so it cannot run against a paused screen.
			handler.postDelayed(pendingRunnable, 300);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuCompat.setGroupDividerEnabled(menu, true);

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contrad_ordenar, menu);


		MenuItem item_not = menu.findItem(R.id.menu_notes);
		final MenuItem store = menu.findItem(R.id.menu_store);
		final MenuItem video = menu.findItem(R.id.menu_video);


		if (!bibleHelper.isEnabled(context, "str")) {
			store.setVisible(false);
		}


		if (!bibleHelper.isEnabled(context, "vid")) {
			video.setVisible(false);
		}

		item_not.setVisible(false);


		return true;
	}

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

			// Back navigation is performed here, and super still receives the item afterwards.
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
			// The ads screen opens only when both configured strings are non-empty. Otherwise the
			// tap is consumed without action.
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

	@Override
	public void onResume() {
		super.onResume();
		// Builds the font scale by textual concatenation rather than arithmetic. A stored fontSize
		// of 0 gives "1.0f" and parses to 1.0, 2 gives "1.2f" and 1.2, and 15 gives "1.15f" and
		// 1.15. Float.parseFloat accepts the trailing f.
		String cStr = "1." + fontSize + "f";
		bibleHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(cStr));

		// Clears the shared "ExtraData" value on every resume.
		preferences.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		// Dismissing here keeps the dialog from outliving the activity window. Nulling the field
		// lets a later sheet be created fresh.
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

		// Release happens only after a note editor was opened from this screen.
		if (notesChanged) {
			NoteStore.INSTANCE.release();
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {

		Uri Verse_uri = PrataAjudan.getInstance().notesUri;
		return new CursorLoader(context, Verse_uri, null, null, null, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {

		// The loading overlay added over the content in onCreate is hidden on the first result,
		// even an empty one.
		loadingLayout.setVisibility(View.INVISIBLE);

		// A closed cursor is ignored. An empty one is still swapped in and also triggers the
		// empty-list message.
		if (cursor != null && !cursor.isClosed()) {
			adapter.swapCursor(cursor);

			if (cursor.getCount() == 0) {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ramedrPintan)), "LONG", 0);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		if (adapter != null) {
			// swapCursor returns the previous cursor without closing it, so it is closed here once
			// the loader no longer supplies data.
			Cursor c = adapter.swapCursor(null);

			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Persists the chosen verse in preferences because the sheet's buttons call baproveZebadi,
	 * which reads these keys back. The key names on both sides must match exactly. Writing and
	 * inflating run on the UI thread.
	 */
	public void saveAndShowColorSheet(final String id_selected, final int position,
									  final int priorColor, final String vNumberStringVal,
									  final String vTextStringVal, final String bNameStringVal,
									  final int chapterNo, final int b_id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putString("ver_id_color", id_selected);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", priorColor);
				editor.putInt("ver_capitulo", chapterNo);
				editor.putInt("ver_id_libro", b_id);
				editor.putString("qanimaiBrechaber", vNumberStringVal);
				editor.putString("ver_text", vTextStringVal);
				editor.putString("ver_nombre_libro", bNameStringVal);
				editor.apply();

				// The sheet layout is chosen by API level, with Lollipop and later using the first
				// one.
				final int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
						R.layout.esbofet_suscit : R.layout.irmaos_filho;

				View sheetView = getLayoutInflater().inflate(layoutId, null);

				colorSheet = new BottomSheetDialog(ImpiedaProfeci.this);
				colorSheet.setContentView(sheetView);

				// The sheet is only shown while the activity is alive. Showing it on a finishing
				// activity would attach to a dying window.
				if (activityRef != null && !activityRef.isFinishing()) {
					colorSheet.show();
				}
			}
		});
	}


	/**
	 * Click target of the views in the color sheet layout, dispatched by view id. Each field falls
	 * back to its default if the sheet was never opened this way: id "1", position 0, and
	 * highlightColor as the prior color.
	 */
	public void baproveZebadi(final View view) {
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}

		final String id_selected = preferences.getString("ver_id_color", "1");

		final String vNumberStrVal = preferences.getString("qanimaiBrechaber", "1");
		final String vTextStrVal = preferences.getString("ver_text", "");
		final String bNameStrVal = preferences.getString("ver_nombre_libro", "");
		final int position = preferences.getInt("ver_position_color", 0);
		final int priorColor = preferences.getInt("ver_prior_color", highlightColor);
		final int chapterNo = preferences.getInt("ver_capitulo", 0);
		final int b_id = preferences.getInt("ver_id_libro", 0);
		// position is the raw list position stored by saveAndShowColorSheet, header included, so
		// it addresses the same row the user long-pressed.
		final View container = bibleHelper.getViewByPosition(position, listView);
		final String shareOther = bibleHelper.buildShareText(context, "Other",
				bNameStrVal, String.valueOf(chapterNo), vNumberStrVal, vTextStrVal);

		// A saved mark animates to the new color, otherwise the animation runs back to the prior color.
		final int viewId = view.getId();
		if (viewId == R.id.gray) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftGray"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftGray"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftGray"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.blue) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftBlue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftBlue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftBlue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.pink) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftPink"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftPink"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftPink"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.skyblue) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftSkyblue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftSkyblue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftSkyblue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.marineblue) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftMarineblue"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftMarineblue"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftMarineblue"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.yellow) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftYellow"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftYellow"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftYellow"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.orange) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftOrange"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftOrange"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftOrange"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.violet) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftViolet"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftViolet"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftViolet"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.green) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftGreen"))) {
				bibleHelper.animateBackground(context, container, priorColor,
						bibleHelper.getColorByName(context, "SoftGreen"), 300, 0);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
			} else {
				bibleHelper.animateBackground(context, container,
						bibleHelper.getColorByName(context, "SoftGreen"), priorColor, 300, 0);
			}
		} else if (viewId == R.id.brown) {
			if (bibleDatabase.setMark(id_selected, bibleHelper.getColorIdByName("SoftBrown"))) {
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

			if (bibleDatabase.toggleFavorite(id_selected)) {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
			} else {
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
			}
		} else if (viewId == R.id.ucsgtCantai) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}

			// Sets the same flag as the context-menu path so onDestroy releases NoteStore.
			NoteStore.INSTANCE.openNote(context, Integer.parseInt(id_selected), 2);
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
				final ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vTextStrVal);
				clipboard.setPrimaryClip(clip);
				bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
			}

		} else if (viewId == R.id.twokdiSanta) {

			if (analyticsTracker != null) {
				analyticsTracker.logEvent(context, "Chapter", "Menu", "Share as img");
			}

			final Intent inte = new Intent(context, FareiMaravil.class);
			inte.putExtra("ChapQuant", bibleDatabase.getChapterCount(b_id));
			inte.putExtra("v_text", vTextStrVal);
			inte.putExtra("b_name", bNameStrVal);
			inte.putExtra("v_number", Integer.parseInt(vNumberStrVal));
			inte.putExtra("c_number", chapterNo);
			inte.putExtra("b_id", b_id);
			inte.putExtra("imgBg", bibleHelper.getImageBackground(context));
			inte.putExtra("ref", "Verses");
			inte.putExtra("from", "verse");
			inte.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(inte);
		}

		// Whichever branch ran, the sheet is already dismissed and the loader is restarted so the
		// list reflects the new mark, favourite or note state.
		view.setSelected(true);

		LoaderManager.getInstance(activityRef).restartLoader(NOTE_LOADER_ID, null, this);
	}
}
