// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout: the layout handed to its listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
