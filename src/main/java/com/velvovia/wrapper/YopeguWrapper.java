/*
 * Base class for the wrappers: it takes the application object from its static context and exposes
 * that object's DAO session.
 */
package com.velvovia.wrapper;

import com.velvovia.application.VelvoVia;
import com.velvovia.model.DaoSession;

public class YopeguWrapper {

    VelvoVia yopegu;

    public YopeguWrapper() {
        if (this.yopegu == null) {
            this.yopegu = (VelvoVia) VelvoVia.getYopeguContext();
        }
    }

    public DaoSession getSession() {
        return this.yopegu.getDaoSession();
    }
}
