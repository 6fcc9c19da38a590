/* Stand-in for the Tencent IM SDK's TIMRefreshListener (not served). */
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {

    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
