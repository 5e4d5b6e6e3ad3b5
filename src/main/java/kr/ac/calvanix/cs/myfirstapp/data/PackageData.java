/*
 * Holds one purchasable package: title, subtitle, icon URL, original and sale price strings,
 * in-app id and numeric index. It has only getter/setter pairs.
 */
package kr.ac.calvanix.cs.myfirstapp.data;

public class PackageData {

    private String pacTitle, pacSub, pacIconUrl, pacInapp, pacOriPrice, pacSalePrice;
    private int pacIndex;

    /**
     * Order is index, title, subtitle, icon URL, original price, sale price, in-app id;
     * MusicData's package constructor instead puts the index after the prices.
     */
    public PackageData(int i, String t, String s, String ic, String oP, String sP, String in) {
        this.pacIndex = i;
        this.pacTitle = t;
        this.pacSub = s;
        this.pacIconUrl = ic;
        this.pacOriPrice = oP;
        this.pacSalePrice = sP;
        this.pacInapp = in;
    }

    public String getPacOriPrice() {
        return pacOriPrice;
    }

    public void setPacOriPrice(String pacOriPrice) {
        this.pacOriPrice = pacOriPrice;
    }

    public String getPacSalePrice() {
        return pacSalePrice;
    }

    public void setPacSalePrice(String pacSalePrice) {
        this.pacSalePrice = pacSalePrice;
    }

    public String getPacInapp() {
        return pacInapp;
    }

    public void setPacInapp(String pacInapp) {
        this.pacInapp = pacInapp;
    }

    public String getPacSub() {
        return pacSub;
    }

    public void setPacSub(String pacSub) {
        this.pacSub = pacSub;
    }

    public String getPacIconUrl() {
        return pacIconUrl;
    }

    public void setPacIconUrl(String pacIconUrl) {
        this.pacIconUrl = pacIconUrl;
    }

    public int getPacIndex() {
        return pacIndex;
    }

    public void setPacIndex(int pacIndex) {
        this.pacIndex = pacIndex;
    }

    public String getPacTitle() {
        return pacTitle;
    }

    public void setPacTitle(String pacTitle) {
        this.pacTitle = pacTitle;
    }
}
