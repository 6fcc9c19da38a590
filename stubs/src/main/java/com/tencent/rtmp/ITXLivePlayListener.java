/* Stand-in for the Tencent LiteAV player's ITXLivePlayListener (not served): play events and network status. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
