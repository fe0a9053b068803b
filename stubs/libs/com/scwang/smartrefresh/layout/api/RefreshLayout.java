// Stand-in for the RefreshLayout interface of the SmartRefreshLayout library: the refresh
// controls reachable through the layout handed to an OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void autoRefresh();

    void finishRefresh();

    void finishRefresh(boolean success);
}
