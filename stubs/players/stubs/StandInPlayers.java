// Stand-ins for the music players of other apps that AccelService binds to: each binder reports
// a playing or paused state and counts the next calls it gets.
package stubs;

import android.os.IBinder;

public class StandInPlayers {

	/** A stand-in player's binder */
	public interface Player {
		IBinder asBinder();

		int nextCalls();
	}

	public static class Default extends com.android.music.IMediaPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Default(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		/**
		 * Only counts the call, unlike the Android music app's playback service, whose next moves
		 * playback on to the following track.
		 */
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class Htc extends com.htc.music.IMediaPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Htc(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class Rendador extends com.rendador.music.IMediaPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Rendador(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class Cubed extends org.abrantix.rockon.rockonnggl.IRockOnNextGenService.Stub implements Player {
		boolean playing; int next;
		public Cubed(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class Meridian extends org.iii.romulus.meridian.IMusicPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Meridian(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class DoubleTwist extends com.doubleTwist.androidPlayer.IMediaPlaybackService.Stub implements Player {
		boolean playing; int next;
		public DoubleTwist(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	/** state 2 is playing */
	public static class Mort extends de.stohelit.folderplayer.playback.IPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Mort(boolean playing) { this.playing = playing; }
		public int getCurrentState() { return playing ? 2 : 1; }
		public void gotoNextTrack() { next++; }
		public int nextCalls() { return next; }
	}

	public static class AndLess extends net.avs234.IAndLessSrv.Stub implements Player {
		boolean playing; int next;
		public AndLess(boolean playing) { this.playing = playing; }
		public boolean is_paused() { return !playing; }
		public void play_next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class BTunes extends com.bmayers.bTunesRelease.PlayerServiceInterface.Stub implements Player {
		boolean playing; int next;
		public BTunes(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void nextSong() { next++; }
		public int nextCalls() { return next; }
	}

	public static class BTunes16 extends com.bmayers.bTunesRelease16.PlayerServiceInterface.Stub implements Player {
		boolean playing; int next;
		public BTunes16(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void nextSong() { next++; }
		public int nextCalls() { return next; }
	}

	/** state 4 is playing */
	public static class Rhapsody extends com.variamobile.soundwave.player.IMediaPlaybackService.Stub implements Player {
		boolean playing; int next;
		public Rhapsody(boolean playing) { this.playing = playing; }
		public int getState() { return playing ? 4 : 2; }
		public void next() { next++; }
		public int nextCalls() { return next; }
	}

	public static class Astro extends com.astroplayerbeta.playback.IPlayerService.Stub implements Player {
		boolean playing; int next;
		public Astro(boolean playing) { this.playing = playing; }
		public boolean isPlaying() { return playing; }
		public void next(boolean b) { next++; }
		public int nextCalls() { return next; }
	}
}
