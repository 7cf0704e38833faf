/*
 * Converts between colour notations and Android's packed ARGB int. It turns float channels into an
 * int, turns "#..." or "rgba(...)" strings into an int, and generates a random "#"-prefixed hex
 * colour string.
 */
package com.belvotor.mymodelsqlite;

import android.graphics.Color;
import android.util.Log;

import java.util.Random;

public class mymodel_color {

    public static String TAG = "mm_color";

    /**
     * Takes channels in 0..1 and returns an opaque colour. For example, (1, 0.5, 0) rounds to 255,
     * 128, 0 and packs to 0xFFFF8000; each mask keeps one byte in its slot.
     */
    public static int getIntFromColor(float Red, float Green, float Blue) {
        Red = Math.round(Red * 255);
        Green = Math.round(Green * 255);
        Blue = Math.round(Blue * 255);

        int Alpha = 255;

        Red = Math.round(Red);
        Green = Math.round(Green);
        Blue = Math.round(Blue);

        Alpha = Math.round(Alpha);
        int red = (int) Red;
        int green = (int) Green;
        int blue = (int) Blue;

        int alpha = Alpha;


        alpha = (alpha << 24) & 0xFF000000;
        red = (red << 16) & 0x00FF0000;
        green = (green << 8) & 0x0000FF00;
        blue = blue & 0x000000FF;


        return alpha | red | green | blue;

    }


    /**
     * Null or empty input gives 0 (transparent black), and a string with "#" goes to
     * Color.parseColor. Anything else is read as "name(r,g,b,a)".
     */
    public static int StringRGBAToColor(String couleur) {
        if (null == couleur){
            couleur = "";

        }
            if(couleur.equals("")){
            return 0 ;
        }

        if(mymodel_string.ifstringcontains(couleur,"#")){
            return Color.parseColor(couleur);
        }

        //SI rgba(255,255,255,0.5)
        String[] myArray = couleur.split("[\\(\\)]");
        String couleur_rgba = "";

        if( myArray.length  == 0 ){
            Log.d(TAG, "erreur StringRGBAToColor => " + couleur);

            return 0 ;

        }
        try {
            couleur_rgba = myArray[1];
        } catch(Exception e) {
            Log.d(TAG, "erreur StringRGBAToColor => " + couleur);
         e.printStackTrace();
        }

        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        if(mymodel_string.ifstringcontains(couleur_rgba,",")){
            String[] separated = mymodel_string.explode(couleur_rgba,",");
            int inti = 0 ;
            for(String this_val : separated ){
                String this_val_tmp = mymodel_string.trim(this_val);

                if( inti == 0 ){
                    red = mymodel_string.StrToInt(this_val_tmp);
                }
                if( inti == 1 ){
                    green = mymodel_string.StrToInt(this_val_tmp);
                }
                if( inti == 2 ){
                    blue = mymodel_string.StrToInt(this_val_tmp);
                }
                // Alpha treats the fraction digits as a percentage: "0.5" becomes "50", and
                // 255*50/100 = 127, while "0.75" gives 191. The whole values "1" and "0" map to
                // 255 and 0.
                if( inti == 3 ){
                    //BIZARRE CE NOMBRE A VIRGULE
                    if(mymodel_string.ifstringcontains(this_val_tmp,".")){
                        String[] separated3 = mymodel_string.explode(this_val_tmp,"\\.");
                        String alpha_value = "100";
                        if( separated3.length > 0 ){
                            try {
                                alpha_value = separated3[1];
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        if( alpha_value.length() == 1 ){
                            alpha_value = alpha_value + "0";
                        }
                        int alpha_int = mymodel_string.StrToInt(alpha_value);
                        alpha = 255 * alpha_int / 100;
                    }else{

                        if(this_val_tmp.equals("1")){
                            alpha = 255 ;
                        }
                        if(this_val_tmp.equals("0")){
                            alpha = 0 ;
                        }
                    }

                }

                inti++;
            }
        }

        return Color.argb(alpha,red,green,blue);
    }

    /**
     * Draws a 24-bit number and writes its six hex digits lowest nibble first, so 0x123456 becomes
     * "#654321". The result is always '#' followed by six lowercase hex digits.
     */
    public static String generateColor(Random intRandom) {

        char[] chars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        char[] result = new char[7];

        int randInt = intRandom.nextInt(256 * 256 * 256);

        result[0] = '#';
        for (int i = 1; i < 7; i++) {
            result[i] = chars[(randInt & 0x0F)];
            randInt = randInt >> 4;
        }

        return new String(result);
    }

}
