/*
 * Model for one MusicAdapter row. Its index picks how the row renders: 0 preset local track, 1
 * single track, 2 purchasable package. Each constructor fills only the fields its row type reads,
 * so the rest stay null or 0.
 */
package kr.ac.calvanix.cs.myfirstapp.data;

public class MusicData {

    /**
     * Types 0 and 1 read name, sub and icon data, and type 1 also url; type 2 reads the prices and
     * pacInapp. Prices are display strings, shown as given.
     */
    private String name, sub, iconUrl, pacInapp, url, salePrice, oriPrice;
    /**
     * icon is a drawable resource id, used for index 0 and for index 1 when iconUrl is null;
     * pacIndex identifies a package to the purchase flow and the package database.
     */
    private int icon, index, pacIndex;

    // 2 (패키지)
    public MusicData(int i, String ic, String n, String s, String oP, String sP, int pI, String pC) {
        this.index = i;
        this.iconUrl = ic;
        this.name = n;
        this.sub = s;
        this.oriPrice = oP;
        this.salePrice = sP;
        this.pacIndex = pI;
        this.pacInapp = pC;
    }

    // 1
    public MusicData(int i, String ic, String n, String s, String u) {
        this.index = i;
        this.iconUrl = ic;
        this.name = n;
        this.sub = s;
        this.url = u;
    }

    // 0 (로컬에서 읽어오는 음악들 - 프리셋)
    public MusicData(int i, int ic, String n, String s) {
        this.index = i;
        this.icon = ic;
        this.name = n;
        this.sub = s;
    }

    /**
     * Fits an index-1 row with a local icon: iconUrl stays null, so MusicAdapter draws this
     * resource while streaming from u.
     */
    public MusicData(int i, int ic, String n, String s, String u) {
        this.index = i;
        this.icon = ic;
        this.name = n;
        this.sub = s;
        this.url = u;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPacInapp() {
        return pacInapp;
    }

    public void setPacInapp(String pacInapp) {
        this.pacInapp = pacInapp;
    }

    public int getPacIndex() {
        return pacIndex;
    }

    public void setPacIndex(int pacIndex) {
        this.pacIndex = pacIndex;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(String oriPrice) {
        this.oriPrice = oriPrice;
    }
}
