package com.renleria.vgmagazine.bean;

/**
 * A recharge product: goldNum in hundredths of a coin, price in yuan.
 */
public class ProductListItemBean {
    int id;
    /**
     * 1000 is 10 coins.
     */
    int goldNum;
    /**
     * Kept as text, so a yuan amount such as "6.00" keeps its decimals without float rounding.
     */
    String price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
