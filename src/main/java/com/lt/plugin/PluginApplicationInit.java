/*
 * Abstract base giving empty defaults for onAppCreate and initWithContext, so subclasses override
 * only the hooks they use.
 */
package com.lt.plugin;

import android.app.Application;
import android.content.Context;

public abstract class PluginApplicationInit implements IPluginApplicationInit {
    @Override
    public void onAppCreate(Application app) {

    }
    public void initWithContext(Application app, Context ctx){}
}
