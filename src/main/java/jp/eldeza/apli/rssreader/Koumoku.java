/*
 * Holds one item's name, content and an int check value, set and read through plain accessors;
 * name and content start null and check starts at 0.
 */
package jp.eldeza.apli.rssreader;

class Koumoku {

    private String koumokuMei = null;
    private String koumokuNaiyou = null;
    private int check = 0;

    public Koumoku() {
    }

    public int getCheck() {
        return check;
    }

    public String getKoumokuMei() {
        return koumokuMei;
    }

    public String getKoumokuNaiyou() {
        return koumokuNaiyou;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setKoumokuMei(String koumokuMei) {
        this.koumokuMei = koumokuMei;
    }

    public void setKoumokuNaiyou(String koumokuNaiyou) {
        this.koumokuNaiyou = koumokuNaiyou;
    }
}
