package ru.ixdador.shake2playnext;

/**
 * AccelService's binder: MainActivity and Settings change the running service through it.
 */
interface IShake2PlayNextService {
	void setTreshold(int newTreshold);
	void runKeepScreenOnThread(boolean rt);
	void setStatusBarNotifications(boolean sbn);
}
