package com.weltaren.bean.base;

/**
 * An event on the app's event bus: flag is an R.id, the objects are its payload.
 */
public class MsgBean {
    private int flag;
    private Object object;
    private Object objectTwo;
    private Object objectThree;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObjectTwo() {
        return objectTwo;
    }

    public void setObjectTwo(Object objectTwo) {
        this.objectTwo = objectTwo;
    }

    public Object getObjectThree() {
        return objectThree;
    }

    public void setObjectThree(Object objectThree) {
        this.objectThree = objectThree;
    }
}
