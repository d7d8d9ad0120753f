/*
 * Keeps a list of RSS feeds, each a name and a feed URL, in a CSV file under the app's external
 * files directory, and swaps whole screens built in code with setContentView. At start, makeCsv
 * creates the file if it is missing, reads it into Koumokus and shows the feed list. In that list,
 * rows can be reordered, edited, deleted or added, and each change rewrites the whole file through
 * writeDataFile. Tapping a feed hands its URL to AsyncHttpRequest; dspKoumokuIchiran2(int,
 * StringBuffer) turns a response into the article list in Koumoku2s, and tapping an article opens
 * its link in dspWeb. Both lists keep a null at index 0 so list positions line up with adapter
 * rows, where row 0 is the header, and rss_num carries the chosen feed between screens.
 */
package jp.eldeza.apli.rssreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

public class MainActivity extends Activity {
	/**
	 * Outer-activity reference, used where an inner listener or runnable needs a Context.
	 */
	private Activity acty = MainActivity.this;
	
	/**
	 * Feeds read from the CSV file; index 0 holds null for the header row, so data starts at 1 and
	 * position n in the list view is entry n.
	 */
	private ArrayList<Koumoku> Koumokus = null;
	/**
	 * Articles of the feed last loaded, laid out like Koumokus: null at index 0, then one entry
	 * per title with the link as its content.
	 */
	private ArrayList<Koumoku> Koumoku2s = null;
	
	/**
	 * Base name of the CSV file; getPath and makeCsv append ".csv" to it inside the RssReader
	 * folder.
	 */
	private String FileName = null;
	/**
	 * Stream fields shared by readDataFile and writeDataFile, so their catch blocks can close
	 * whatever was opened.
	 */
	private FileOutputStream fos = null;
	private OutputStreamWriter osw = null;
	private PrintWriter pw = null;
	private FileInputStream fis = null;
	private InputStreamReader isr = null;
	private BufferedReader br = null;
	
	/**
	 * Input fields of the edit screen, read by its save and clear buttons when they are tapped.
	 */
	private EditText etKoumokuMei = null;
	private EditText etKoumokuNaiyou = null;

	/**
	 * Entry on the edit screen and whether it is new; the save button reads both, and a new entry
	 * is appended to Koumokus only on save.
	 */
	private Koumoku wkKoumoku = null;
	private boolean newDataFlg = false;

	/**
	 * Index in Koumokus of the feed last opened or edited; delete, reload and the web view's back
	 * button all act on it.
	 */
	private int rss_num = 0;

	/**
	 * Root of the screen built last; each screen method replaces it with a new layout.
	 */
	private LinearLayout layout_2 = null;

	private ArrayList<TextView> allTVs = null;
	/**
	 * Scratch index set for each data row just before its listeners are built; each listener
	 * copies it into its own field at creation.
	 */
	private int selKoumokuNum = 0;

	private ArrayList<File> allFiles = null;

	/**
	 * Row to delete, stored because the dialog's OK listener runs after dspDialogDelData has
	 * returned.
	 */
	private int delPos = 0;

	/**
	 * Created with the activity on the main thread, so toasts posted through it are shown there.
	 */
	private Handler handler = new Handler();
	/**
	 * Text for the pending toast; the runnable reads it when it runs, so the text shown is
	 * whatever was stored last.
	 */
	private String tstMsg = null;


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Closes the activity when request 1000 (storage write) comes back empty or denied; a
		// granted result leaves everything as it is.
		if (requestCode != 1000 || grantResults.length == 0
				|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTheme(android.R.style.Theme_Holo);

		FileName = "RSSファイルリスト";

		// The permission request does not block: makeCsv runs at once, before any answer arrives.
		requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
		makeCsv();
		return;
	}

	/**
	 * Rebuilds the feed list from the current Koumokus on each call, so callers change Koumokus
	 * first and then call this to show the change.
	 */
	public void dspKoumokuIchiran() {

		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setGravity(Gravity.TOP);

		allTVs = new ArrayList<TextView>();
		allTVs.add(null);

		final KoumokuIchiranArrayAdapter aaKoumokuIchiranArrayAdapter = new KoumokuIchiranArrayAdapter(
				MainActivity.this, R.layout.listview);
		// Adds the null at index 0 too; the adapter draws it as the header row with the add and
		// initialize buttons.
		for (int i = 0; i < Koumokus.size(); i++) {
			aaKoumokuIchiranArrayAdapter.add(Koumokus.get(i));
		}
		final ListView lvKoumokuIchiranListView = new ListView(acty);

		lvKoumokuIchiranListView
				.setAdapter(aaKoumokuIchiranArrayAdapter);

		layout_2.addView(lvKoumokuIchiranListView);

		setContentView(layout_2);
		return;
	}

	/**
	 * Starts a fetch of the feed URL stored as the entry's content, passing the entry's index with
	 * it as a string.
	 */
	public void dspKoumokuIchiran2(int rssNumber) {
		AsyncHttpRequest ahr = new AsyncHttpRequest(this);
		ahr.execute(Koumokus.get(rssNumber).getKoumokuNaiyou(), String.valueOf(rssNumber));
	}
	/**
	 * Builds the article screen from a fetched feed body.
	 */
	public void dspKoumokuIchiran2(int rssNumber, StringBuffer response) {
		// A failed fetch gives null: the screen stays as it was.
		if (response == null) {
			showToastMessage("ＲＳＳの読み込みに失敗しました。");
			return;
		}
		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setGravity(Gravity.TOP);

		allTVs = new ArrayList<TextView>();
		allTVs.add(null);

		// A fresh list on each load, with the header slot at index 0 as in Koumokus.
		Koumoku2s = new ArrayList<Koumoku>();
		Koumoku2s.add(null);
		
		Log.e("!!!!!!!!!", "response:" + response);

		// Titles and links are paired by index, so arrayLink must hold at least as many items as
		// arrayTitle; article i becomes entry i+1, with its title as the name and its link as the
		// content.
		Hashtable<String, ArrayList<String>> hashArrayList = Rss.tag(response);
		ArrayList<String> arrayTitle = hashArrayList.get("titles");
		ArrayList<String> arrayLink = hashArrayList.get("links");
		Koumoku wkKoumoku = null;
		for(int i=0; i<arrayTitle.size(); i++){
			wkKoumoku = new Koumoku();
			wkKoumoku.setCheck(0);
			wkKoumoku.setKoumokuMei(arrayTitle.get(i));
			wkKoumoku.setKoumokuNaiyou(arrayLink.get(i));
			Koumoku2s.add(wkKoumoku);
		}

		// Rows use R.layout.listview2, which holds the reload and back buttons shown only on the
		// header row.
		final KoumokuIchiranArrayAdapter2 aaKoumokuIchiranArrayAdapter = new KoumokuIchiranArrayAdapter2(
				MainActivity.this, R.layout.listview2);
		for (int i2 = 0; i2 < Koumoku2s.size(); i2++) {
			aaKoumokuIchiranArrayAdapter.add(Koumoku2s.get(i2));
		}
		final ListView lvKoumokuIchiranListView = new ListView(acty);

		lvKoumokuIchiranListView
				.setAdapter(aaKoumokuIchiranArrayAdapter);

		layout_2.addView(lvKoumokuIchiranListView);

		setContentView(layout_2);

		return;
	}
	
	/**
	 * Shows one article page with JavaScript on; the back button fetches the feed again through
	 * dspKoumokuIchiran2(rss_num) instead of reusing Koumoku2s.
	 */
	private void dspWeb(Koumoku wkKoumoku) {

		WebView wvWebview;
		wvWebview = new WebView(this);
		wvWebview.setWebViewClient(new MyWebViewClient(this));
		WebSettings webSetting = wvWebview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		wvWebview.loadUrl(wkKoumoku.getKoumokuNaiyou());

		layout_2 = new LinearLayout(this);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		layout_2.setGravity(Gravity.TOP);

		Button btnBackButton = new Button(this);
		btnBackButton.setText("戻　る");
		btnBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dspKoumokuIchiran2(rss_num);
			}
		});
		layout_2.addView(btnBackButton);

		layout_2.addView(wvWebview);

		setContentView(layout_2);

		return;
	}

	/**
	 * Null opens an empty entry for adding; otherwise the given entry is edited in place, since
	 * the field keeps the same object that sits in Koumokus.
	 */
	private void dspNaiyouHensyu(Koumoku wkKoumoku) {
		if (wkKoumoku == null) {
			wkKoumoku = new Koumoku();
			newDataFlg = true;
		}else{
			newDataFlg = false;
		}
		// The parameter shadows the field, so the listeners below read the stored field, not the
		// local.
		this.wkKoumoku = wkKoumoku;

		LinearLayout lout = new LinearLayout(this);
		lout.setOrientation(LinearLayout.VERTICAL);

		TextView tvTextview;
		Button btnRetButton;
		TableLayout tlTableLayout;

		btnRetButton = new Button(this);
		btnRetButton.setText("戻　る");
		// Back discards edits: the text fields are copied into the entry only by the save button.
		btnRetButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dspKoumokuIchiran();
			}
		});

		Button btnFinishButton_hozon;
		btnFinishButton_hozon = new Button(this);
		btnFinishButton_hozon.setText("保　存");
		btnFinishButton_hozon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Editable editKoumokuMei = etKoumokuMei.getText();
				// An empty name is refused before anything changes; the content may be empty.
				if ("".equals(editKoumokuMei.toString())) {
					showToastMessage("項目名が入力されていません。");
					return;
				}
				// The old values are kept so that a failed write can restore the entry.
				String koumokuMei = MainActivity.this.wkKoumoku.getKoumokuMei();
				String koumokuNaiyou = MainActivity.this.wkKoumoku.getKoumokuNaiyou();
				MainActivity.this.wkKoumoku.setKoumokuMei(editKoumokuMei.toString());
				
				Editable editKoumokuNaiyou = etKoumokuNaiyou
						.getText();
				MainActivity.this.wkKoumoku.setKoumokuNaiyou(editKoumokuNaiyou.toString());

				if (newDataFlg == true) {
					Koumokus.add(MainActivity.this.wkKoumoku);
				}
				// A refused write undoes the change, so the list in memory stays as the file, and the
				// edit screen stays for the user to fix it.
				if (writeDataFile(FileName) == false) {
					if (newDataFlg == true) {
						Koumokus.remove(MainActivity.this.wkKoumoku);
					}
					MainActivity.this.wkKoumoku.setKoumokuMei(koumokuMei);
					MainActivity.this.wkKoumoku.setKoumokuNaiyou(koumokuNaiyou);
					return;
				}
				dspKoumokuIchiran();
			}
		});

		Button btnDelButton = null;
		// A new entry has nothing to delete, so the delete button is built only when editing.
		if (newDataFlg != true) {
			btnDelButton = new Button(this);
			btnDelButton.setText("削　除");
			btnDelButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Deletes row rss_num, which the list's edit button set before opening this
					// screen.
					dspDialogDelData(rss_num);
				}
			});
		}

		tlTableLayout = new TableLayout(this);
		tlTableLayout.setGravity(Gravity.CENTER);
		TableRow trTableRow = new TableRow(this);
		trTableRow.addView(btnRetButton);
		trTableRow.addView(btnFinishButton_hozon);
		if (newDataFlg != true) {
			trTableRow.addView(btnDelButton);
		}
		tlTableLayout.addView(trTableRow);
		lout.addView(tlTableLayout);

		tvTextview = new TextView(this);
		lout.addView(tvTextview);

		tvTextview = new TextView(this);
		tvTextview.setText("項目名[※必須]");
		TextView tvTextview2 = new TextView(this);
		tvTextview2.setText("項目内容[※任意]");

		etKoumokuMei = new EditText(this);
		etKoumokuMei.setMaxLines(1);
		etKoumokuMei.setInputType(InputType.TYPE_CLASS_TEXT);
		etKoumokuMei.setText(wkKoumoku.getKoumokuMei());

		final Button btnClearButton;
		btnClearButton = new Button(this);
		btnClearButton.setText("消去");
		btnClearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etKoumokuMei.setText("");
			}
		});
		Button btnClearButton2;
		btnClearButton2 = new Button(this);
		btnClearButton2.setText("消去");
		// etKoumokuNaiyou is assigned below; the listener reads the field only when tapped, after
		// that assignment.
		btnClearButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				etKoumokuNaiyou.setText("");
			}
		});

		etKoumokuNaiyou = new EditText(this);
		etKoumokuNaiyou.setLines(10);
		etKoumokuNaiyou.setGravity(Gravity.TOP);
		// Each entry is stored as one CSV line, and a line split by a newline would not parse as
		// an entry in readDataFile.
		etKoumokuNaiyou.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Swallow the Enter key so no line break is entered
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						return true;
					}
					return false;
				}
				return false;
			}
		});

		etKoumokuNaiyou.setText(wkKoumoku.getKoumokuNaiyou());

		lout.addView(new TextView(this));

		TableLayout tlTableLayout_3 = new TableLayout(this);
		tlTableLayout_3.setGravity(Gravity.CENTER);
		TableRow trTableRow_3 = new TableRow(this);
		trTableRow_3.addView(tvTextview);
		trTableRow_3.addView(btnClearButton);
		tlTableLayout_3.addView(trTableRow_3);

		lout.addView(tlTableLayout_3);
		lout.addView(etKoumokuMei);

		lout.addView(new TextView(this));
		lout.addView(new TextView(this));

		TableLayout tlTableLayout_2 = new TableLayout(this);
		tlTableLayout_2.setGravity(Gravity.CENTER);
		TableRow trTableRow_2 = new TableRow(this);
		trTableRow_2.addView(tvTextview2);
		trTableRow_2.addView(btnClearButton2);
		tlTableLayout_2.addView(trTableRow_2);

		lout.addView(tlTableLayout_2);
		lout.addView(etKoumokuNaiyou);

		setContentView(lout);

	}

	/**
	 * Parses the CSV into a list with null at index 0. Each line is split on commas; writeDataFile
	 * ends lines with a comma, and String.split drops trailing empty strings, so "0,News,u," gives
	 * 3 parts and "0,News,," gives 2, which leaves the content unset.
	 */
	private ArrayList<Koumoku> readDataFile(File strFn) {
		ArrayList<Koumoku> rrArrayList = new ArrayList<Koumoku>();
		try {
			fis = new FileInputStream(strFn);
			isr = new InputStreamReader(fis, "UTF-8");
			br = new BufferedReader(isr);

			// index 0 is reserved for the header row of the list
			rrArrayList.add(null);
			while (true) {
				String line = br.readLine();

				if (line == null) {
					break;
				}

				String[] strArray = line.split(",");

				if (strArray.length == 3) {

					Koumoku wkKoumoku = new Koumoku();

					wkKoumoku.setCheck(Integer.parseInt(strArray[0]));
					wkKoumoku.setKoumokuMei(strArray[1]);
					wkKoumoku.setKoumokuNaiyou(strArray[2]);

					rrArrayList.add(wkKoumoku);
				}
				else if (strArray.length == 2) {

					Koumoku wkKoumoku = new Koumoku();

					wkKoumoku.setCheck(Integer.parseInt(strArray[0]));
					wkKoumoku.setKoumokuMei(strArray[1]);

					rrArrayList.add(wkKoumoku);
				} else {
					// Any other field count, such as an empty line (one part), goes to the catch
					// block as a read failure.
					throw new Exception();
				}
			}

			br.close();
			isr.close();
			fis.close();

		} catch (Exception e) {
			showToastMessage("ファイル読み込みに失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。");
			Koumokus = null;
			e.printStackTrace();
			if (br != null) {
				try {
					br.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			finish();
			return rrArrayList;
		}
		return rrArrayList;
	}

	private void searchAllCsvFiles(File fl) {
		if (fl.isDirectory()) {
			File[] subFiles = fl.listFiles();
			if (subFiles == null) { 
				return;
			}
			for (File f : subFiles) {
				searchAllCsvFiles(f);
			}
		} else {
			String uri = fl.getName().toLowerCase();
			if (uri.endsWith("csv")) {
				allFiles.add(fl);
			}
		}
	}

	/**
	 * Rewrites the whole file from Koumokus starting at index 1, writing one "check,name,content,"
	 * line per entry; it returns false and shows a toast on any failure.
	 */
	private boolean writeDataFile(String strFn) {
		try {
			// The comma check covers all entries before the file is opened, because opening it for
			// writing empties it; a rejected save leaves the old file whole.
			for (int i = 1; i < Koumokus.size(); i++) {
				Koumoku wkKoumoku = Koumokus.get(i);
				if ((wkKoumoku.getKoumokuMei() != null &&
						wkKoumoku.getKoumokuMei().indexOf(",") != -1
					) ||
					(wkKoumoku.getKoumokuNaiyou() != null &&
						wkKoumoku.getKoumokuNaiyou().indexOf(",") != -1
					)
					) {
					throw new Exception();
				}
			}

			// Append is false, so the file is truncated; a list holding only the header slot
			// leaves an empty file.
			fos = new FileOutputStream(getPath(strFn), false);
			osw = new OutputStreamWriter(fos, "UTF-8");

			pw = new PrintWriter(osw);

			for (int i = 1; i < Koumokus.size(); i++) {
				Koumoku wkKoumoku = Koumokus.get(i);
				pw
						.append(wkKoumoku.getCheck()
								+ ","
								+ wkKoumoku.getKoumokuMei()
								+ ","
								+ wkKoumoku.getKoumokuNaiyou()
								+ "," + "\n");
			}

			pw.close();
			osw.close();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (pw != null) {
				pw.close();
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			showToastMessage("ファイル書き込みに失敗しました。(半角カンマ(,)が入っていないか確認してください)\nまた、スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。");
			return false;
		}
		return true;
	}

	/**
	 * Creates the RssReader folder if it is absent, then returns the File for strFn plus ".csv" in
	 * it; mkdir makes only that one level, under the app's external files directory.
	 */
	private File getPath(String strFn) {
		String pathstr = getExternalFilesDir(null).getPath() + "/RssReader";
		File pathFile = new File(pathstr);
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}

		String pathstf = getExternalFilesDir(null).getPath() + "/RssReader/"
				+ strFn + ".csv";
		return new File(pathstf);

	}

	/**
	 * Asks before removing Koumokus entry pos; on OK the file is rewritten and the list redrawn,
	 * while cancel changes nothing.
	 */
	private void dspDialogDelData(int pos) {
		delPos = pos;

		AlertDialog.Builder alertDialogB = new AlertDialog.Builder(this);
		alertDialogB.setTitle("削除確認");
		alertDialogB.setMessage("削除します。\nよろしいですか？");
		alertDialogB.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Koumokus.remove(delPos);

				writeDataFile(FileName);
				dspKoumokuIchiran();
			}
		});
		alertDialogB.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alertDialogB.show();

	}

	/**
	 * Deletes the CSV after confirmation; makeCsv then writes a fresh file and reloads the list
	 * from it.
	 */
	private void dspDialogDelFile() {
		AlertDialog.Builder alertDialogB = new AlertDialog.Builder(this);
		alertDialogB.setTitle("CSV初期化確認");
		alertDialogB.setMessage("RSSリスト（CSVファイル）を初期化します。\nよろしいですか？");
		alertDialogB.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String pathstf = acty.getExternalFilesDir(null).getPath()
						+ "/RssReader/" + FileName + ".csv";
				File file = new File(pathstf);
				if (file.exists() == true) {
					file.delete();
				}
				makeCsv();
			}
		});
		alertDialogB.setNegativeButton("キャンセル",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		alertDialogB.show();

	}

	/**
	 * Can be called from any thread, because the toast is posted to the main-thread handler.
	 */
	private void showToastMessage(String alertMsg) {
		this.tstMsg = alertMsg;
		handler.post(
				new Runnable(){
	  				public void run(){
	  					Toast.makeText(acty, tstMsg, Toast.LENGTH_LONG).show();
	  				}
	  			}
	  		);
	}

	/**
	 * Makes sure the CSV exists, loads it into Koumokus and shows the feed list; onCreate and the
	 * initialize dialog call it.
	 */
	private void makeCsv() {
		String pathstf = getExternalFilesDir(null).getPath() + "/RssReader/"
				+ FileName + ".csv";
		File checkFile = new File(pathstf);
		// A missing file is written through writeDataFile, which also makes the folder, so the
		// read below finds a file.
		if (checkFile.exists() == false) {
			Koumokus = new ArrayList<Koumoku>();
			Koumokus.add(null);
			Koumoku wkKoumoku = new Koumoku();
			wkKoumoku.setCheck(0);
			wkKoumoku.setKoumokuMei("サンプル");
			wkKoumoku.setKoumokuNaiyou("");
			writeDataFile(FileName);
			
			Koumokus.clear();
		}

		// Replaces Koumokus with a freshly read list, so whatever was in memory is dropped.
		Koumokus = readDataFile(getPath(FileName));

		dspKoumokuIchiran();
	}

	/**
	 * Draws Koumokus rows from R.layout.listview: row 0 is the header with initialize and add, and
	 * each other row holds a feed with up, down and edit buttons.
	 */
	private class KoumokuIchiranArrayAdapter extends ArrayAdapter<Koumoku> {

		private LayoutInflater inflater;
		private int layout;

		public KoumokuIchiranArrayAdapter(Context context, int layout) {
			super(context, layout);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
		}

		public void add(Koumoku passedData) {
			super.add(passedData);
		}

		@Override
		public View getView(int pos, View converView, ViewGroup parent) {
			// Views are recycled, so a view may come from the other kind of row; for that reason
			// each branch sets text, listeners and visibility again.
			if (converView == null) {
				converView = inflater.inflate(layout, null);
			}

			TextView tvTextview = converView
					.findViewById(R.id.tvTitle);
			final Button btnUpButton = converView
					.findViewById(R.id.btnUp);
			final Button btnDwnButton = converView
					.findViewById(R.id.btnDwn);
			final Button btnEdtButton = converView
					.findViewById(R.id.btnEdt);

			final Button btnAddButton = converView
					.findViewById(R.id.btnAdd);

			if (pos == 0) {
				btnUpButton.setEnabled(false);
				btnUpButton.setVisibility(View.INVISIBLE);

				btnDwnButton.setEnabled(false);
				btnDwnButton.setVisibility(View.INVISIBLE);

				btnDwnButton.setEnabled(false);
				btnDwnButton.setVisibility(View.INVISIBLE);

				btnEdtButton.setText("初期化");
				btnEdtButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dspDialogDelFile();
					}
				});
				btnEdtButton.setEnabled(true);
				btnEdtButton.setVisibility(View.VISIBLE);

				tvTextview.setText("ＲＳＳファイル");
				tvTextview.setBackgroundColor(Color.BLACK);
				tvTextview.setTextColor(Color.YELLOW);
				tvTextview.setGravity(Gravity.CENTER);
				tvTextview.setEnabled(true);
				tvTextview.setVisibility(View.VISIBLE);

				tvTextview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						return;
					}
				});

				btnAddButton.setText("追加");
				btnAddButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dspNaiyouHensyu(null);
					}
				});
				btnAddButton.setEnabled(true);
				btnAddButton.setVisibility(View.VISIBLE);
			}

			else {

				selKoumokuNum = pos;
				btnUpButton.setEnabled(true);
				btnUpButton.setVisibility(View.VISIBLE);
				btnUpButton.setText("↑");
				// Swaps the row with the one above: for pos 3, remove(2) shifts the old row 3 to
				// index 2, and add(3, removed) puts the removed entry after it. Row 1 stays put,
				// since row 0 is the header.
				btnUpButton.setOnClickListener(new OnClickListener() {
					private int pos = selKoumokuNum;

					public void onClick(View v) {
						if (pos > 1) {
							Koumoku wkKoumoku = Koumokus.remove(pos - 1);
							Koumokus.add(pos, wkKoumoku);

							writeDataFile(FileName);
							dspKoumokuIchiran();
						}
					}
				});

				btnDwnButton.setEnabled(true);
				btnDwnButton.setVisibility(View.VISIBLE);
				btnDwnButton.setText("↓");
				// Swaps the row with the one below: with the header plus three entries (size 4)
				// and pos 2, remove(2) moves entry 3 to index 2 and add(3) puts the removed one
				// after it; pos 3 is the last row and does nothing.
				btnDwnButton.setOnClickListener(new OnClickListener() {
					private int pos = selKoumokuNum;

					public void onClick(View v) {
						if (pos < Koumokus.size() - 1) {
							Koumoku wkKoumoku = Koumokus.remove(pos);
							Koumokus.add(pos + 1, wkKoumoku);

							writeDataFile(FileName);
							dspKoumokuIchiran();
						}
					}
				});

				btnEdtButton.setText("編集");
				selKoumokuNum = pos;
				// Records the row in rss_num before editing, so the edit screen's delete button
				// removes this row.
				btnEdtButton.setOnClickListener(new OnClickListener() {
					private int pos = selKoumokuNum;

					public void onClick(View v) {
						rss_num = pos;
						dspNaiyouHensyu(Koumokus.get(rss_num));
					}
				});
				btnEdtButton.setEnabled(true);
				btnEdtButton.setVisibility(View.VISIBLE);

				tvTextview.setText(Koumokus.get(pos).getKoumokuMei());
				tvTextview.setBackgroundColor(Color.BLACK);
				tvTextview.setTextColor(Color.WHITE);
				tvTextview.setGravity(Gravity.LEFT);
				tvTextview.setTextSize(12f);

				// Tapping the name makes this feed the current rss_num for reload and back, then
				// fetches it.
				tvTextview.setOnClickListener(new OnClickListener() {
					private int pos = selKoumokuNum;

					public void onClick(View v) {
						rss_num = pos;
						dspKoumokuIchiran2(rss_num);
					}
				});
				tvTextview.setEnabled(true);
				tvTextview.setVisibility(View.VISIBLE);

				allTVs.add(tvTextview);

				btnAddButton.setEnabled(false);
				btnAddButton.setVisibility(View.INVISIBLE);
			}
			return converView;
		}
	}

	/**
	 * Draws Koumoku2s rows from R.layout.listview2: row 0 is the header with reload and back, and
	 * each other row shows an article title.
	 */
	private class KoumokuIchiranArrayAdapter2 extends
			ArrayAdapter<Koumoku> {

		private LayoutInflater inflater;
		private int layout;

		public KoumokuIchiranArrayAdapter2(Context context, int layout) {
			super(context, layout);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layout = layout;
		}

		public void add(Koumoku passedData) {
			super.add(passedData);
		}

		@Override
		public View getView(int pos, View converView, ViewGroup parent) {
			if (converView == null) {
				converView = inflater.inflate(layout, null);
			}

			TextView tvTextview = converView
					.findViewById(R.id.tvTitle);
			final Button btnRetButton = converView
					.findViewById(R.id.btnRet);
			final Button btnUdButton = converView
					.findViewById(R.id.btnUd);

			if (pos == 0) {
				tvTextview.setText("リンク");
				tvTextview.setBackgroundColor(Color.BLACK);
				tvTextview.setTextColor(Color.YELLOW);
				tvTextview.setGravity(Gravity.CENTER);
				tvTextview.setEnabled(true);
				tvTextview.setVisibility(View.VISIBLE);

				tvTextview.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						return;
					}
				});

				btnUdButton.setText("再読込");
				// Fetches the current feed again by its index in Koumokus.
				btnUdButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dspKoumokuIchiran2(rss_num);
					}
				});
				btnUdButton.setEnabled(true);
				btnUdButton.setVisibility(View.VISIBLE);

				btnRetButton.setText("戻る");
				btnRetButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dspKoumokuIchiran();
					}
				});
				btnRetButton.setEnabled(true);
				btnRetButton.setVisibility(View.VISIBLE);
			}

			else {

				selKoumokuNum = pos;

				tvTextview.setText(Koumoku2s.get(pos).getKoumokuMei());
				tvTextview.setBackgroundColor(Color.BLACK);
				tvTextview.setTextColor(Color.WHITE);
				tvTextview.setGravity(Gravity.LEFT);
				tvTextview.setTextSize(12f);

				// Opens the tapped article; its content holds the link.
				tvTextview.setOnClickListener(new OnClickListener() {
					private int pos = selKoumokuNum;

					public void onClick(View v) {
						dspWeb(Koumoku2s.get(pos));
					}
				});
				tvTextview.setEnabled(true);
				tvTextview.setVisibility(View.VISIBLE);

				allTVs.add(tvTextview);

				btnRetButton.setEnabled(false);
				btnRetButton.setVisibility(View.INVISIBLE);

				btnUdButton.setEnabled(false);
				btnUdButton.setVisibility(View.INVISIBLE);
			}
			return converView;
		}
	}

	/**
	 * Adds two menu items with ids 1 and 2, which onOptionsItemSelected matches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 1, Menu.NONE, "プライバシーポリシー");
		menu.add(Menu.NONE, 2, Menu.NONE, "SampleSoft Home Page");
		return true;
	}

	/**
	 * Either item replaces the current screen with R.layout.main and loads a fixed page in its
	 * WebView; JavaScript is turned on only for item 2.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			setContentView(R.layout.main);
			WebView myWebView1 = findViewById(R.id.webview);
			myWebView1
					.loadUrl("https://apps.samplesoft.example/android_appli/ex/privacy_policy.html");
			break;

		case 2:
			setContentView(R.layout.main);
			WebView myWebView2 = findViewById(R.id.webview);
			myWebView2.getSettings().setJavaScriptEnabled(true);
			myWebView2.loadUrl("https://apps.samplesoft.example/home/");
			break;
		}
		return true;
	}

	/**
	 * Returning true lets the menu show each time it opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
}
