// Stand-in: the binder interface of another app's music player, written from AccelService's calls alone.
package org.abrantix.rockon.rockonnggl;

interface IRockOnNextGenService {
	boolean isPlaying();
	void next();
}
