/*
 * Holds a single dynamic_id string, set by the constructor or the setter; the empty constructor
 * leaves it null.
 */
package com.app.net.bean;

/**
 * 赞一下的请求参数
 *
 */
public class PraiseInfo {

    String dynamic_id;

    public PraiseInfo(String dynamic_id) {
        super();
        this.dynamic_id = dynamic_id;
    }

    public PraiseInfo() {
        super();
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

}
