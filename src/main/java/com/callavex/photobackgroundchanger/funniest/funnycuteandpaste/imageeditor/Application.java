/*
 * Sets up process-wide services at start: SugarContext.init prepares the Sugar ORM, and one
 * FirebaseRemoteConfig instance gets its defaults from the remote_config_defaults XML and is kept
 * in a static field for other code.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.orm.SugarContext;

public class Application extends android.app.Application {

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(this, R.xml.remote_config_defaults);
    }
}
