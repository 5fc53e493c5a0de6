/*
 * Holds one set of text style values in package-private fields, each with a plain getter and
 * setter. No setter checks or converts its argument, and no field is derived from another, so
 * callers read back exactly what they stored.
 */
package com.cysaro.k_taleclassic;

import android.graphics.Typeface;
import android.text.Layout;

public class KtaleCMixedSpan {
    /**
     * This starts at ALIGN_NORMAL, but setcm_genias accepts null and stores it over the default.
     */
    Layout.Alignment cm_genias=Layout.Alignment.ALIGN_NORMAL;
    /**
     * The int and String color fields are kept separately, and setting one never updates the
     * other, so a reader must know which form was filled.
     */
    int cm_genibgcs=0;
    /**
     * The String fields start empty rather than null, but their setters accept null.
     */
    String cm_genbgcolorstr="";
    String cm_genfgcolorstr="";
    String cm_genleadmarginstr="";
    String cm_genbulletstr="";
    int cm_genifgcs=0;
    /**
     * Every boolean field starts false.
     */
    boolean cm_genbquotes=false;
    /**
     * Both float fields start at 0.00f and stay zero until their setter runs.
     */
    float cm_genfrss=0.00f;
    float cm_genfsxs=0.00f;
    boolean cm_genbsts=false;
    int cm_geniss=0;
    boolean cm_genbsbss=false;
    boolean cm_genbspss=false;
    /**
     * Typeface.DEFAULT gives a non-null starting value, and setcm_genttfs may store null over it.
     */
    Typeface cm_genttfs=Typeface.DEFAULT;
    boolean cm_genbuls=false;

    Layout.Alignment getcm_genias(){
        return cm_genias;
    }

    void setcm_genias(Layout.Alignment align){
        cm_genias=align;
    }

    int getcm_genibgcs(){
        return cm_genibgcs;
    }

    void setcm_genibgcs(int bgcolor){
        cm_genibgcs=bgcolor;
    }

    String getcm_genbgcolorstr(){
        return cm_genbgcolorstr;
    }

    void setcm_genbgcolorstr(String cm_bgcolorstr){
        cm_genbgcolorstr =cm_bgcolorstr;
    }

    String getcm_genfgcolorstr(){
        return cm_genfgcolorstr;
    }

    void setcm_genfgcolorstr(String cm_fgcolorstr){
        cm_genfgcolorstr =cm_fgcolorstr;
    }

    String getcm_genbulletstr(){
        return cm_genbulletstr;
    }

    void setcm_genbulletstr(String cm_genbulletstr){
        this.cm_genbulletstr =cm_genbulletstr;
    }

    String getcm_genleadmarginstr(){
        return cm_genleadmarginstr;
    }

    void setcm_genleadmarginstr(String cm_genleadmarginstr){
        this.cm_genleadmarginstr =cm_genleadmarginstr;
    }

    int getcm_genifgcs(){
        return cm_genifgcs;
    }

    void setcm_genifgcs(int cm_fgcolor){
        cm_genifgcs=cm_fgcolor;
    }

    boolean getcm_genbquotes(){
        return cm_genbquotes;
    }

    void setcm_genbquotes(boolean isquote){
        cm_genbquotes=isquote;
    }

    float getcm_genfrss(){
        return cm_genfrss;
    }

    void setcm_genfrss(float coef){
        cm_genfrss=coef;
    }

    float getcm_genfsxs(){
        return cm_genfsxs;
    }

    void setcm_genfsxs(float coef){
        cm_genfsxs=coef;
    }

    boolean getcm_genbsts(){
        return cm_genbsts;
    }

    void setcm_genbsts(boolean isstrikethrough){
        cm_genbsts=isstrikethrough;
    }

    int getcm_geniss(){
        return cm_geniss;
    }

    void setcm_geniss(int cm_geniss){
        this.cm_geniss =cm_geniss;
    }

    boolean getcm_genbsbss(){
        return cm_genbsbss;
    }

    void setcm_genbsbss(boolean bsbss){
        cm_genbsbss=bsbss;
    }

    boolean getcm_genbspss(){
        return cm_genbspss;
    }

    void setcm_genbspss(boolean bspss){
        cm_genbspss=bspss;
    }

    Typeface getcm_genttfs(){
        return cm_genttfs;
    }

    void setcm_genttfs(Typeface ttfs){
        cm_genttfs=ttfs;
    }

    boolean getcm_genbuls(){
        return cm_genbuls;
    }

    void setcm_genbuls(boolean buls){
        cm_genbuls=buls;
    }

}
