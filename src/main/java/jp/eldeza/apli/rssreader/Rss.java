package jp.eldeza.apli.rssreader;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
                charset=array[1].split("=")[1];
            }catch  (Exception e){

            }

            StringBuffer response = new StringBuffer();
            String line;

            // A read error still closes the reader and disconnects.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),charset))) {
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so "\n" puts them back.
                    response.append(line + "\n");
                }
            } finally {
                connection.disconnect();
            }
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
            result.add(text(matcher.group(1)));
        }

        return result;
    }

    public static Hashtable<String,ArrayList<String>> tag(StringBuffer text) {
        // A body is text or one CDATA section.
        Pattern pattern = Pattern.compile("<title>(<!\\[CDATA\\[.*?]]>|[^<]+)</title>|<link>(<!\\[CDATA\\[.*?]]>|[^<]+)</link>", Pattern.CASE_INSENSITIVE);
        Matcher matcher=pattern.matcher(text.toString());
        Hashtable<String,ArrayList<String>> Titles_Links = new Hashtable<>();
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> Url=new ArrayList<>();

        // title と link を交互に拾う
        int i=1;
        while (matcher.find()) {
            if(i==1){
                if(matcher.group(1)!=null) {
                    result.add(text(matcher.group(1)));
                    i = 2;
                }
            }else{
                if(matcher.group(2)!=null) {
                    Url.add(text(matcher.group(2)));
                    i = 1;
                }else{
                    // The title before had no link it could read, so this title takes its place.
                    result.set(result.size()-1, text(matcher.group(1)));
                }
            }
        }
        // A last title with no link after it is dropped.
        if(i==2){
            result.remove(result.size()-1);
        }
        Titles_Links.put("titles",result);
        Titles_Links.put("links",Url);
        return Titles_Links;
    }

    // The body is read as XML, so character and entity references and CDATA give their text. A body
    // that is not well-formed XML stays as it is.
    private static String text(String body) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader("<t>" + body + "</t>"));
            parser.next();
            return parser.next() == XmlPullParser.TEXT ? parser.getText() : "";
        } catch (Exception e) {
            return body;
        }
    }
}
