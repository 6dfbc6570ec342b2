/*
 * Defines a startup hook that takes the app's Application instance.
 */
package com.android.openstar.plugin;

import android.app.Application;

public class PluginsLoader {

    public  void startUp(Application application){
    }
}
