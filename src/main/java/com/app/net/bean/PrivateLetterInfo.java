/*
 * Wraps two lists: MessagePrivateLetterInfo entries and UnReadLetterInfo counts. Each has a getter
 * and setter that hand over the stored list reference itself, so a caller's changes to the list
 * show up in this object.
 */
package com.app.net.bean;

import java.util.List;

/**
 * 私信列表及未读数
 *
 */
public class PrivateLetterInfo {
    private List<MessagePrivateLetterInfo> list;

    public List<MessagePrivateLetterInfo> getList() {
        return list;
    }

    public void setList(List<MessagePrivateLetterInfo> list) {
        this.list = list;
    }

    public List<UnReadLetterInfo> getCount() {
        return count;
    }

    public void setCount(List<UnReadLetterInfo> count) {
        this.count = count;
    }

    private List<UnReadLetterInfo> count;

    /**
     * This inner class is not static, so each instance needs an enclosing PrivateLetterInfo. Code
     * that builds one directly must write outer.new UnReadLetterInfo(...).
     */
    public class UnReadLetterInfo {
        /**
         * Held as a String, so callers must parse it before doing arithmetic.
         */
        String count;
        String receiverid;

        public UnReadLetterInfo() {
            super();
        }

        public UnReadLetterInfo(String count, String receiverid) {
            super();
            this.count = count;
            this.receiverid = receiverid;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getReceiverid() {
            return receiverid;
        }

        public void setReceiverid(String receiverid) {
            this.receiverid = receiverid;
        }

        @Override
        public String toString() {
            return "UnReadLetterInfo [count=" + count + ", receiverid=" + receiverid + "]";
        }
    }
}
