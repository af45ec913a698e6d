/*
 * Wraps a list of ProductListItemBean in a field named product; the getter returns null until it
 * is set.
 */
package com.renleria.vgmagazine.bean;

import java.util.List;

public class ProductListBean {

    List<ProductListItemBean> product;

    public List<ProductListItemBean> getProduct() {

        return product;
    }

    public void setProduct(List<ProductListItemBean> product) {

        this.product = product;
    }

}
