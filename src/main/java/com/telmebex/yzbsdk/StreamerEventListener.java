/*
 * Receives RTMP streamer state codes for LiveStreamer: states 1 to 6 go out as info codes with the
 * same number, 7 and 8 go out as errors 101 and 102, and any other code is logged. The code is
 * stored in streamerState only after dispatching, so listeners called during dispatch still see
 * the previous state.
 */
package com.telmebex.yzbsdk;

import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.util.Logger;

	/**
	 * 推流事件监听者
	 */

	class StreamerEventListener implements RtmpStreamer.StateListener
	{
		final LiveStreamer owner;

		StreamerEventListener(LiveStreamer owner)
		{
			this.owner = owner;
		}

		@Override
		public void onState(int stateCode)
		{
			if(stateCode == 1)
			{
				this.owner.dispatchInfo(1);
			}
			else if(stateCode == 2)
			{
				this.owner.dispatchInfo(2);
			}
			else if(stateCode == 3)
			{
				this.owner.dispatchInfo(3);
			}
			else if(stateCode == 4)
			{
				this.owner.dispatchInfo(4);
			}
			else if(stateCode == 5)
			{
				this.owner.dispatchInfo(5);
				// On state 5, a running stream that stopLive has not stopped is restarted with
				// reset and requestPause.
				if(this.owner.liveRunning && !this.owner.stopRequested && this.owner.streamer != null)
				{
					this.owner.streamer.reset();
					this.owner.streamer.requestPause();
				}
			}
			else if(stateCode == 6)
			{
				this.owner.dispatchInfo(6);
			}
			else if(stateCode == 7)
			{
				this.owner.dispatchError(101);
			}
			else if(stateCode == 8)
			{
				this.owner.dispatchError(102);
			}
			else
			{
				Logger.info(LiveStreamer.TAG, "Invalid event :" + stateCode);
			}

			this.owner.streamerState = stateCode;
		}
	}
