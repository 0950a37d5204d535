/*
 * Holds one lazily created, process-wide instance that carries values between callers: two strings
 * and four untyped object slots. Callers store a value with a setter and read it back later
 * through getInstance. The clear methods reset only the object slots, either all four or one at a
 * time; rkHome and ckHome are never cleared by them.
 */
package com.ralrator.ifms.utils;

public class OverallFinal{
    private static OverallFinal instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OverallFinal getInstance() {
        if (instance == null) {
            instance = new OverallFinal();
        }
        return instance;
    }
    private String rkHome;

    public String getRkHome() {
        return rkHome;
    }

    public void setRkHome(String rkHome) {
        this.rkHome = rkHome;
    }

    private String ckHome;

    public String getCkHome() {
        return ckHome;
    }

    public void setCkHome(String ckHome) {
        this.ckHome = ckHome;
    }

    /**
     * Untyped slot; readers must cast to whatever type the setter stored.
     */
    private Object model;

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model=model;
    }


    private Object mode2;

    public Object getMode2() {
        return mode2;
    }

    public void setMode2(Object mode2) {
        this.mode2=mode2;
    }


    private Object mode3;

    public Object getMode3() {
        return mode3;
    }

    public void setMode3(Object mode3) {
        this.mode3=mode3;
    }


    private Object mode4;

    public Object getMode4() {
        return mode4;
    }

    public void setMode4(Object mode4) {
        this.mode4=mode4;
    }

    //清空globe
    public void clear() {
        model = null;
        mode2 = null;
        mode3 = null;
        mode4 = null;
    }

    public void clear1() {
        model = null;
    }

    public void clear2() {
        mode2 = null;
    }

    public void clear3() {
        mode3 = null;
    }

    public void clear4() {
        mode4 = null;
    }
}
