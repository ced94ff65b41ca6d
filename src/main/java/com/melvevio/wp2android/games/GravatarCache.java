/*
 * A static map from commenter email to avatar image, shared by all Comment objects in the process.
 */
package com.melvevio.wp2android.games;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class GravatarCache {
    private static Map<String,Drawable> map = new HashMap<String, Drawable>();


    /**
     * Returns null when no image has been registered for the email yet.
     */
    public static Drawable getImage(String email){
        for (Map.Entry<String, Drawable> entry : map.entrySet()) {
            if(entry.getKey().equals(email)){
                return entry.getValue();
            }
        }
        return null;
    }
    /**
     * The first image stored for an email is kept; later registers for it are ignored.
     */
    public static void register(String email,Drawable image){

        for (Map.Entry<String, Drawable> entry : map.entrySet()) {
            if(entry.getKey().equals(email)){
                // skip registering same email
                return;
            }
        }

        map.put(email,image);
    }

}
