// Stand-in for the AVOS Cloud push service SDK (not served anywhere): told when a save is done.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
