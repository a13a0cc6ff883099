// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package net.avs234;

interface IAndLessSrv {
	boolean is_paused();
	void play_next();
}
