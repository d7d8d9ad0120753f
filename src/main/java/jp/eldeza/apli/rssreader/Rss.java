package jp.eldeza.apli.rssreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Rss {
    public static StringBuffer get(String url) {
        try {
            URL urlC = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlC.openConnection();
            String charset="UTF-8";
            // Content-Type の charset を使う（取れなければ UTF-8 のまま）
            try {
                // For example, "text/xml; charset=Shift_JIS" gives "Shift_JIS". A null type, no
                // ';' or no '=' throws, and UTF-8 is kept.
                String[] array = connection.getContentType().split(";");
                charset=Arrays.asList(array[1].split("=")).get(1);
            }catch  (Exception e){

            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),charset));
            StringBuffer response = new StringBuffer();
            String line;

            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so "\n" puts them back.
                response.append(line + "\n");
            }
            reader.close();
            Log.e("!!!!!!!!!!!!!!","★★★★response："+response);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("!!!!!!!!!!!!!!","★★★e:"+e);
            // Any failure returns null rather than throwing.
            return null;
        }
    }

    public static ArrayList<String> tag(String tag, StringBuffer text) {
        // tag goes into the regex unescaped. Bodies that are empty or contain '<', such as CDATA,
        // are not matched.
        Pattern pattern = Pattern.compile("<" + tag + ">([^<]+)</" + tag + ">", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text.toString());

        ArrayList<String> result = new ArrayList<String>();

        while (matcher.find()) {
            result.add(matcher.group(1));
        }

        return result;
    }

    public static Hashtable<String,ArrayList<String>> tag(StringBuffer text) {
        Pattern pattern = Pattern.compile("<title>([^<]+)</title>|<link>([^<]+)</link>", Pattern.CASE_INSENSITIVE);
        Matcher matcher=pattern.matcher(text.toString());
        Hashtable<String,ArrayList<String>> Titles_Links = new Hashtable<>();
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> Url=new ArrayList<>();

        // title と link を交互に拾う
        int i=1;
        while (matcher.find()) {
            if(i==1){
                if(matcher.group(1)!=null) {
                    result.add(matcher.group(1));
                    i = 2;
                }
            }else{
                if(matcher.group(2)!=null) {
                    Url.add(matcher.group(2));
                    i = 1;
                }
            }
        }
        Titles_Links.put("titles",result);
        Titles_Links.put("links",Url);
        return Titles_Links;
    }
}
