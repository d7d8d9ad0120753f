package jp.eldeza.apli.rssreader;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    private MainActivity act;
    private ProgressDialog progress;

    public MyWebViewClient(MainActivity act) {
        this.act = act;
        this.progress = null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // プログレスダイアログの設定（リダイレクトで開始が重なっても、終了までは最初のダイアログを使う）
        if (this.progress == null) {
            this.progress = new ProgressDialog(view.getContext());
            this.progress.setMessage("データを読み込み中...");
            this.progress.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // プログレスダイアログの非表示
        if ((this.progress != null) && this.progress.isShowing()) {
            // The null check covers a finish without a matching start.
            this.progress.dismiss();
        }
        this.progress = null;
    }

    // リンク先は外部のブラウザで開く
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open this link, so it stays unopened.
            e.printStackTrace();
        }
        // Returning true stops the WebView from loading the link itself, so a link goes only to an
        // external app.
        return true;
    }

}
