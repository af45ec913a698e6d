/*
 * Holds one entry of a magazine listing, with getters, setters and a toString that prints every
 * field. It carries a subset of BookDetailBean's fields and leaves out price, fileSize, content,
 * phoneFileSize, the two Float order prices and the discount flag. No accessor converts or
 * validates anything. Unset strings stay null, unset ints stay 0 and isSecret stays false.
 */
package com.renleria.vgmagazine.bean;

public class MagazineListItemBean {

    int id;
    String name;
    String issn;
    String publishDate;
    String magazineDate;
    int typeId;
    String typeName;
    int isCheck;
    String thumbnail;
    String downloadUrl;
    String trialUrl;

    String mobileUrl;

    int priceGold;

    boolean isSecret;
    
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


    public int getIsCheck() {
        return isCheck;
    }


    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }


    public String getThumbnail() {
        return thumbnail;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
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


    /**
     * As in BookDetailBean, the getter is isSecret() but the setter is setIsSecret.
     * Reflection-based mapping binds by these method names, so renaming either one can change the
     * property it matches.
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


    @Override
    public String toString() {
        // Concatenates all fourteen fields in declaration order and wraps each string field in
        // single quotes. A null string prints as the word null inside the quotes, for example
        // name='null'. A newly added field does not appear in the output unless it is appended
        // here too.
        return "MagazineListItemBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", issn='" + issn + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", magazineDate='" + magazineDate + '\'' +
                ", typeId=" + typeId +
                ", typeName='" + typeName + '\'' +
                ", isCheck=" + isCheck +
                ", thumbnail='" + thumbnail + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", trialUrl='" + trialUrl + '\'' +

                ", mobileUrl='" + mobileUrl + '\'' +
                ", priceGold=" + priceGold +

                ", isSecret=" + isSecret +
                '}';
    }
}
