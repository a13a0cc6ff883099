// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package org.iii.romulus.meridian;

interface IMusicPlaybackService {
	boolean isPlaying();
	void next();
}
