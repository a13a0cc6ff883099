// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package com.variamobile.soundwave.player;

interface IMediaPlaybackService {
	int getState();
	void next();
}
