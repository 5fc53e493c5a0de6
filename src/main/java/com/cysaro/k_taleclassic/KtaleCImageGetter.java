/*
 * Picks one of nine byte-array fields by matching a file-name fragment in the Html image source.
 * It decodes those bytes into a bitmap drawable and sizes its bounds to the display. The caller
 * fills the byte fields and cm_resources before the Html parser calls getDrawable, which reads
 * them again on each call.
 */
package com.cysaro.k_taleclassic;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Serves Html image tags from the byte arrays held in the fields; cm_resources must be set first or
 * every image comes back null.
 */
public class KtaleCImageGetter implements Html.ImageGetter{
    /**
     * Each field serves the source name with the same digit, and a null field makes that image
     * come back null.
     */
    byte[] tmp_imgbyts0=null, tmp_imgbyts1=null, tmp_imgbyts2=null, tmp_imgbyts3=null,tmp_imgbyts4=null,tmp_imgbyts5=null,tmp_imgbyts6=null,tmp_imgbyts7=null,tmp_imgbyts8=null;
    Resources cm_resources=null;

    @Override
    public Drawable getDrawable(String source) {
        byte[] byt_pix=null;
        // The test is contains, not equals, so any source holding the name, such as a path,
        // matches; the first matching branch wins, and an unlisted name returns null at once.
        if (source.contains("udximg0.png")){
            byt_pix=tmp_imgbyts0;
        }else if (source.contains("udximg1.png")){
            byt_pix=tmp_imgbyts1;
        }else if (source.contains("udximg2.png")){
            byt_pix=tmp_imgbyts2;
        }else if (source.contains("udximg3.png")){
            byt_pix=tmp_imgbyts3;
        }else if (source.contains("udximg4.png")){
            byt_pix=tmp_imgbyts4;
        }else if (source.contains("udximg5.png")){
            byt_pix=tmp_imgbyts5;
        }else if (source.contains("udximg6.png")){
            byt_pix=tmp_imgbyts6;
        }else if (source.contains("udximg7.png")){
            byt_pix=tmp_imgbyts7;
        } else if (source.contains("udximg8.png")) {
            byt_pix = tmp_imgbyts8;
        }else{
            return null;
        }
        BitmapDrawable cm_rwablelogo=null;
        // Any failure, such as a null byte field or a null cm_resources, is caught and gives a
        // null result.
        try {
            Bitmap cm_tmpbitmap=BitmapFactory.decodeByteArray(byt_pix,0,byt_pix.length);
            cm_rwablelogo=new BitmapDrawable(cm_resources,cm_tmpbitmap);

            boolean bln_tabseveninchplus=false;
            if (cm_resources.getBoolean(R.bool.using_seveninchtabormore))
                bln_tabseveninchplus=true;

            // The system display metrics, not ones taken from cm_resources.
            float f_devwidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            float f_devheight = Resources.getSystem().getDisplayMetrics().heightPixels;
            float f_shortside;
            float f_aspectratio;
            // Landscape takes the larger display side and portrait the smaller, and each is halved
            // first when R.bool.using_seveninchtabormore is true.
            if(cm_resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                if (bln_tabseveninchplus)
                    f_shortside=Math.max(f_devwidth/2.00f, f_devheight/2.00f);
                else
                    f_shortside=Math.max(f_devwidth, f_devheight);
            }else{
                if (bln_tabseveninchplus)
                    f_shortside=Math.min(f_devwidth/2.00f, f_devheight/2.00f);
                else
                    f_shortside=Math.min(f_devwidth, f_devheight);
            }
            // The side is scaled against a 240-pixel base: a 1080x1920 portrait display gives
            // 1080/240 = 4.5, or 540/240 = 2.25 when halved.
            f_aspectratio=(f_shortside/240.00f);

            // Width and height are cast to int, which drops the fraction: 45 intrinsic pixels at
            // 4.5 give 202.
            cm_rwablelogo.setBounds(0,0,(int) (cm_rwablelogo.getIntrinsicWidth()*f_aspectratio),(int) (cm_rwablelogo.getIntrinsicHeight()*f_aspectratio));
        }catch (Exception e){
            cm_rwablelogo=null;
        }

        return cm_rwablelogo;
    }
    public KtaleCImageGetter(){

    }
}
