// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package de.stohelit.folderplayer.playback;

interface IPlaybackService {
	int getCurrentState();
	void gotoNextTrack();
}
