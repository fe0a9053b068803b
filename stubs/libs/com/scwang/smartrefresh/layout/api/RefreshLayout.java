// Stand-in for the RefreshLayout interface of the SmartRefreshLayout library: the type of
// the layout handed to an OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
