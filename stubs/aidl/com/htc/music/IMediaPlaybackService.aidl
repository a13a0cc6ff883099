// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package com.htc.music;

interface IMediaPlaybackService {
	boolean isPlaying();
	void next();
}
