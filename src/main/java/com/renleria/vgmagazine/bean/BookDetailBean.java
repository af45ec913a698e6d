/*
 * Holds the details of one magazine issue: ids, type, name, prices, file sizes, several URL
 * strings, dates and flags. Each field has a plain getter and setter pair. No method computes or
 * validates anything, so each value is exactly what the caller or a mapping library stored. The
 * fields are package-private, so other code in this package can read and write them without going
 * through the accessors.
 */
package com.renleria.vgmagazine.bean;

public class BookDetailBean {

    int id;
    int typeId;
    String typeName;
    String name;
    /**
     * The primitive price and priceGold fields default to 0 when never set, so a 0 cannot be told
     * apart from a missing value.
     */
    int price;
    float fileSize;
    String content;


    String issn;
    /**
     * Dates are kept as raw strings; this class neither parses nor checks their format.
     */
    String publishDate;


    String magazineDate;
    String downloadUrl;

    String trialUrl;

    String thumbnail;
    int isCheck;

    boolean isSecret;



     String mobileUrl;

    int priceGold;
    //手机电子杂志文件大小
    float phoneFileSize;

    //ucg_price表示平板订购，ugp_price表示手机订购
    Float ucg_price;
    /**
     * Unlike the int prices, both of these are boxed Float and stay null when absent. Code that
     * unboxes them into a float throws NullPointerException on null, so it must check first.
     */
    Float ugp_price;

    //会员是否享受折扣优惠
    boolean user_enjoy_discount;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getMagazineDate() {
        return magazineDate;
    }

    public void setMagazineDate(String magazineDate) {
        this.magazineDate = magazineDate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTrialUrl() {
        return trialUrl;
    }

    public void setTrialUrl(String trialUrl) {
        this.trialUrl = trialUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * The getter takes the boolean is-prefix form while the setter is setIsSecret.
     * Reflection-based mappers derive property names from these method names, so renaming either
     * one can change which key binds to this flag.
     */
    public boolean isSecret() {
        return isSecret;
    }

    public void setIsSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public int getPriceGold() {
        return priceGold;
    }

    public void setPriceGold(int priceGold) {
        this.priceGold = priceGold;
    }

    public float getPhoneFileSize() {
        return phoneFileSize;
    }

    public void setPhoneFileSize(float phoneFileSize) {
        this.phoneFileSize = phoneFileSize;
    }

    public Float getUcg_price() {
        return ucg_price;
    }

    public void setUcg_price(Float ucg_price) {
        this.ucg_price = ucg_price;
    }

    public Float getUgp_price() {
        return ugp_price;
    }

    public void setUgp_price(Float ugp_price) {
        this.ugp_price = ugp_price;
    }

    /**
     * Returns the primitive flag with a get prefix rather than is; the flag is false until it is
     * set.
     */
    public boolean getUser_enjoy_discount() {
        return user_enjoy_discount;
    }

    public void setUser_enjoy_discount(boolean user_enjoy_discount) {
        this.user_enjoy_discount = user_enjoy_discount;
    }
}
