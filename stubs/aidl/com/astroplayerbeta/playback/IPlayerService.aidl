// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package com.astroplayerbeta.playback;

interface IPlayerService {
	boolean isPlaying();
	void next(boolean b);
}
