/*
 * Reacts to streamer network events for LiveStreamer, keeping liveRunning and reconnecting current
 * and restarting or shutting down the streamer. Events 9 and 100 mark the stream running and send
 * info 7. Events 10 and 101 send info 8 once, and 102 sends info 11 the first time. Fatal events
 * 11, 12, 13, 200, 201 and 202 call setUnregisterOnStop(true) and requestStart, then raise errors
 * 103, 109, 110, 103, 103 and 113.
 */
package com.telmebex.yzbsdk;

import com.telmebex.streamer.event.EventListener;
import com.telmebex.util.Logger;

	/**
	 * 推流状态监听者
	 */

	class StreamerStateListener implements EventListener
	{
		final LiveStreamer owner;

		StreamerStateListener(LiveStreamer owner)
		{
			this.owner = owner;
		}

		@Override
		public void onEvent(int stateCode)
		{
			if(stateCode == 9)
			{
				this.owner.dispatchInfo(7);
				this.owner.liveRunning = true;
				// In state 3 the streamer is started with unregistering off. In state 7 with no
				// stop requested it is reset and requestPause is called, as StreamerEventListener
				// does on state 5.
				if(this.owner.streamerState == 3 && this.owner.streamer != null)
				{
					this.owner.streamer.setUnregisterOnStop(false);
					this.owner.streamer.requestStart();
				}

				if(this.owner.streamerState == 7 && !this.owner.stopRequested && this.owner.streamer != null)
				{
					this.owner.streamer.reset();
					this.owner.streamer.requestPause();
				}
			}
			else if(stateCode == 10)
			{
				// Checking liveRunning means info 8 goes out only once until the stream runs
				// again.
				if(this.owner.liveRunning)
				{
					this.owner.dispatchInfo(8);
					this.owner.liveRunning = false;
				}
			}
			else if(stateCode == 11)
			{
				this.owner.liveRunning = false;
				if(this.owner.streamer != null)
				{
					this.owner.streamer.setUnregisterOnStop(true);
					this.owner.streamer.requestStart();
				}

				this.owner.dispatchError(103);
			}
			else if(stateCode == 12)
			{
				// Events 12 and 13 leave liveRunning unchanged, unlike 11, 200, 201 and 202.
				if(this.owner.streamer != null)
				{
					this.owner.streamer.setUnregisterOnStop(true);
					this.owner.streamer.requestStart();
				}

				this.owner.dispatchError(109);
			}
			else if(stateCode == 13)
			{
				if(this.owner.streamer != null)
				{
					this.owner.streamer.setUnregisterOnStop(true);
					this.owner.streamer.requestStart();
				}

				this.owner.dispatchError(110);
			}
			else if(stateCode == 100)
			{
				this.owner.dispatchInfo(7);
				this.owner.liveRunning = true;
			}
			else if(stateCode == 101)
			{
				if(this.owner.liveRunning)
				{
					this.owner.dispatchInfo(8);
					this.owner.liveRunning = false;
				}
			}
			else if(stateCode != 200 && stateCode != 201)
			{
				if(stateCode == 202)
				{
					this.owner.liveRunning = false;
					if(this.owner.streamer != null)
					{
						this.owner.streamer.setUnregisterOnStop(true);
						this.owner.streamer.requestStart();
					}

					this.owner.dispatchError(113);
				}
				else if(stateCode == 102 && !this.owner.reconnecting)
				{
					// Once reconnecting is true, later 102 events send nothing.
					this.owner.dispatchInfo(11);
					this.owner.reconnecting = true;
				}
			}
			else
			{
				Logger.error("StreamDebug", "net state: failed reconnect");

				this.owner.liveRunning = false;
				if(this.owner.streamer != null)
				{
					this.owner.streamer.setUnregisterOnStop(true);
					this.owner.streamer.requestStart();
				}

				this.owner.dispatchError(103);
			}
		}
	}
