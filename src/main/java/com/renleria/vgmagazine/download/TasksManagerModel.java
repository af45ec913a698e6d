/*
 * Holds one download task record in memory and maps it onto the columns of the tasks table. The
 * public constants are the column names that both the table SQL and toContentValues use, so a row
 * built from this object lands in columns of the same names. toString renders every field as text.
 */
package com.renleria.vgmagazine.download;

import android.content.ContentValues;

/**
 * Plain mutable holder with a getter and setter per field and no checks, so any value, null
 * strings included, passes through unchanged.
 */
public class TasksManagerModel {
    /**
     * These strings are the names of columns already stored on devices. Changing one renames the
     * column only in new SQL, so inserts and queries would no longer find the existing column.
     */
    public  static final String ID = "id";
    public  static final String NAME = "name";
    public  static final String URL = "url";
    public  static final String PATH = "path";
    public  static final String BOOKID = "bookid";
    public  static final String ISENCRYPT = "isencrypt";
    public  static final String COVER = "cover";
    public  static final String ISTRAIL = "istrail";
    public  static final String ISSN = "issn";
    public  static final String TYPEID = "typeid";
    public  static final String MOBILEURL = "mobileurl";
    public  static final String NORMALURL = "normalurl";
    public  static final String PUBLISH_DATE = "publishdate";
    public static final String TYPENAME = "typename";
    public static final String MAGAZINE_DATE = "magazinedate";
    public static final String USER_ID = "userid";

    /**
     * Each field matches one column: int fields go to the INTEGER columns and String fields to the
     * VARCHAR columns.
     */
    private int id;
    private String name;
    private String url;
    private String path;
    private int bookid;
    private int isencrypt;
    private String cover;
    private int isTrail;
    private String issn;
    private int typeId;
    private String mobileurl;
    private String normalurl;
    private String magazineDate;
    private String publishDate;
    private String typeName;
    private int userId;

    /**
     * Leaves every int at 0 and every String null, so calling toContentValues on a bare instance
     * writes id 0 and NULL text columns.
     */
    public TasksManagerModel() {
    }

    /**
     * Parameters follow the table's column order, with magazineDate before publishDate.
     */
    public TasksManagerModel(int id, String name, String url, String path, int bookid, int isencrypt, String cover,
                             int isTrail, String issn, int typeId, String mobileurl, String normalurl,
                             String magazineDate,
                             String publishDate,
                             String typeName,
                             int userId) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.path = path;
        this.bookid = bookid;
        this.isencrypt = isencrypt;
        this.cover = cover;
        this.isTrail = isTrail;
        this.issn = issn;
        this.typeId = typeId;
        this.mobileurl = mobileurl;
        this.normalurl = normalurl;
        this.magazineDate = magazineDate;
        this.publishDate = publishDate;
        this.typeName = typeName;
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getIsencrypt() {
        return isencrypt;
    }

    public void setIsencrypt(int isencrypt) {
        this.isencrypt = isencrypt;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getIsTrail() {
        return isTrail;
    }

    public void setIsTrail(int isTrail) {
        this.isTrail = isTrail;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMobileurl() {
        return mobileurl;
    }

    public void setMobileurl(String mobileurl) {
        this.mobileurl = mobileurl;
    }

    public String getNormalurl() {
        return normalurl;
    }

    public void setNormalurl(String normalurl) {
        this.normalurl = normalurl;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getMagazineDate() {
        return magazineDate;
    }

    public void setMagazineDate(String magazineDate) {
        this.magazineDate = magazineDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Puts all sixteen columns, id included, so an insert with these values stores the model's own
     * id as the row key instead of letting SQLite assign one. Inserting two models with the same
     * id would then conflict on the primary key. Null strings become SQL NULL, and only the keys
     * matter, not the order of the put calls.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(NAME, name);
        values.put(URL,url);
        values.put(PATH,path);
        values.put(BOOKID,bookid);
        values.put(ISENCRYPT,isencrypt);
        values.put(COVER, cover);
        values.put(ISTRAIL, isTrail);
        values.put(ISSN, issn);
        values.put(TYPEID, typeId);
        values.put(MOBILEURL, mobileurl);
        values.put(NORMALURL, normalurl);
        values.put(PUBLISH_DATE, publishDate);
        values.put(TYPENAME, typeName);
        values.put(MAGAZINE_DATE, magazineDate);
        values.put(USER_ID, userId);
        return values;
    }
    @Override
    public String toString() {
        return "TasksManagerModel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", path='" + path + '\'' +
                ", bookid=" + bookid +
                ", isencrypt=" + isencrypt +
                ", cover='" + cover + '\'' +
                ", isTrail=" + isTrail +
                ", issn='" + issn + '\'' +
                ", typeId=" + typeId +
                ", mobileurl='" + mobileurl + '\'' +
                ", normalurl='" + normalurl + '\'' +
                ", magazineDate='" + magazineDate + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", typeName='" + typeName + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
