/*
 * Stand-in for com.cjj MaterialRefreshListener (the "MaterialRefreshLayout" library, not served by
 * any Maven repository): the callback of a pull to refresh. Only the member the app uses.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
