/*
 * Keeps a login session alive with a fifteen-minute deadline and a background heartbeat.
 * updateNextSessionEndTime pushes the deadline forward and, on the first call after logout, marks
 * the user logged in and starts a java.util.Timer that runs checkHeartBeat every five seconds
 * after a five-second delay. Each tick sends a heartbeat request when the deadline is within
 * thirty seconds and the user was active recently, and logs out once the deadline or the idle
 * window has passed. All state lives in statics read from both the UI and the timer thread.
 */
package gov.norraren.clazz;

import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.CustomJsonObjectRequest;

import java.util.Timer;
import java.util.TimerTask;

public class SessionManager {

    /**
     * 900000 ms, used both as the deadline extension and as the longest allowed gap since
     * lastActiveTimeMillis.
     */
    public static final int SESSION_TIME_OUT_IN_MILLISECONDS = 1000 * 60 * 15;
    public static final int SEND_HEART_BEAT_BEFORE_TIME_OUT = 1000 * 30;

    // Read by the heartbeat timer's thread as well.
    public static volatile long sessionTimer;
    public static volatile long lastActiveTimeMillis;

    public static boolean isLogin;

    public static Timer timer;
    public static long nowMillis;
    public static final int heartBeatSchedulerInterval = 5000;
    public static final int heartBeatSchedulerDelay = 5000;

    /**
     * Needs both the login flag and a future deadline, so resetSession, which clears both, makes
     * this false at once.
     */
    public static boolean isValidSession() {
        return isLogin && sessionTimer > System.currentTimeMillis();
    }

    public static void resetSession() {
        isLogin = false;
        sessionTimer = 0;
    }

    public static void updateNextSessionEndTime() {
        final long now = System.currentTimeMillis();
        sessionTimer = now + SESSION_TIME_OUT_IN_MILLISECONDS;
        if (!isLogin) {
            isLogin = true;
            lastActiveTimeMillis = now;
            heartBeatScheduler();
        }
    }

    public static void heartBeatTick() {
        checkHeartBeat();
    }

    public static void checkHeartBeat() {
        if (isLogin) {
            nowMillis = System.currentTimeMillis();
            if (sessionTimer - nowMillis <= SEND_HEART_BEAT_BEFORE_TIME_OUT && nowMillis - lastActiveTimeMillis <= SESSION_TIME_OUT_IN_MILLISECONDS) {
                // send heart beat
                sendHeartBeat();
            }
            // Tested after the heartbeat branch, so on a tick where the deadline has just reached
            // zero a heartbeat can be sent and the user logged out in the same pass.
            if (sessionTimer - nowMillis <= 0 || nowMillis - lastActiveTimeMillis > SESSION_TIME_OUT_IN_MILLISECONDS) {
                // auto logout
                AuthenticationController.logout();
            }
        } else {
            // After logout the next tick stops this timer; a later login starts a new one through
            // updateNextSessionEndTime.
            timer.cancel();
        }
    }

    public static void heartBeatScheduler() {
        // Cancelling the earlier timer first keeps at most one heartbeat timer per scheduler call.
        if (timer != null) {
            timer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                heartBeatTick();
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, heartBeatSchedulerDelay, heartBeatSchedulerInterval);
    }

    public static void updateLastActiveTime() {
        // Activity after the session has expired or been reset is not recorded, so it cannot keep
        // the idle check from firing.
        if (isValidSession()) {
            lastActiveTimeMillis = System.currentTimeMillis();
        }
    }

    public static void sendHeartBeat() {
        CustomJsonObjectRequest cjHeartBeat;
        cjHeartBeat = new CustomJsonObjectRequest("heartBeat");
        cjHeartBeat.postParamRequest("s/doHeartBeat", null, null);
    }
}
