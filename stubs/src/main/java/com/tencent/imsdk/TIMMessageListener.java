/* Stand-in for the Tencent IM SDK's TIMMessageListener (not served): returning true stops the listener chain. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
