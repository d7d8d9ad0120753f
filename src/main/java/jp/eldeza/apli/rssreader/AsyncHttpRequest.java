/*
 * Downloads a feed off the UI thread with Rss.get, then passes the text and its position to
 * MainActivity.
 */
package jp.eldeza.apli.rssreader;

import android.os.AsyncTask;

public class AsyncHttpRequest extends AsyncTask<String,String,StringBuffer> {
    private MainActivity mActivity=null;
    private int pos=0;

    public AsyncHttpRequest(MainActivity act){
        mActivity = act;
    }
    @Override
    protected StringBuffer doInBackground(String... params) {
        String path = params[0];
        // Stored so onPostExecute gets it; a non-numeric params[1] throws here.
        pos=Integer.parseInt(params[1]);
        return Rss.get(path);
    }
    @Override
    public void onPostExecute(StringBuffer result) {
        mActivity.dspKoumokuIchiran2(pos,result);
    }
}
