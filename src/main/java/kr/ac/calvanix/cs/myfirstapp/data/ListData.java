/*
 * Holds one list entry: index, file name, display name, subtitle, icon URL, stream URL and an
 * optional in-app id. It has getter/setter pairs and no logic; fields that the chosen constructor
 * does not set stay null, or 0 for index.
 */
package kr.ac.calvanix.cs.myfirstapp.data;

public class ListData {

    private int index;
    private String name, sub, iconUrl, url, fileName, pacInapp;

    /**
     * Leaves pacInapp null; use the seven-argument form when the entry is tied to an in-app item.
     */
    public ListData(int i, String f, String n, String s, String ic, String u) {
        this.index = i;
        this.fileName = f;
        this.name = n;
        this.sub = s;
        this.iconUrl = ic;
        this.url = u;
    }

    public ListData(int i, String f, String n, String s, String ic, String u, String p) {
        this.index = i;
        this.fileName = f;
        this.name = n;
        this.sub = s;
        this.iconUrl = ic;
        this.url = u;
        this.pacInapp = p;
    }

    /**
     * Argument order here is name, subtitle, file name, unlike the other constructors; index stays
     * 0 and both URLs stay null.
     */
    public ListData(String n, String s, String f) {
        this.name = n;
        this.sub = s;
        this.fileName = f;
    }

    public String getPacInapp() {
        return pacInapp;
    }

    public void setPacInapp(String pacInapp) {
        this.pacInapp = pacInapp;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
