// Stand-in for a media player's callbacks (reaching the player through its bridge) and its playback
// session with a period listener.
package playback

import player.PlayerBridge
import timeline.PeriodListener

class PlayerCallbacks(@JvmField val bridge: PlayerBridge)

class PlaybackSession(@JvmField val periodListener: PeriodListener)
