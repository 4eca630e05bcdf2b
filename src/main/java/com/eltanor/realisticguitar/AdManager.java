/*
 * Exposes a static ad-loading hook that takes a Context and does nothing.
 */
package com.eltanor.realisticguitar;

import android.content.Context;

public class AdManager {

    public static void loadAds(Context context){
    }

}
