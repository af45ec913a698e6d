/*
 * Holds a single boolean result, which is false until setResult is called.
 */
package com.renleria.vgmagazine.bean;

public class IsBoughtBean {

    boolean result;
    
    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
    
    
}
