// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package com.bmayers.bTunesRelease;

interface PlayerServiceInterface {
	boolean isPlaying();
	void nextSong();
}
