package com.android.jalnoren;

import com.android.jalnoren.server.ServerProxy;
import com.google.android.agera.Repository;
import com.google.android.agera.Updatable;

import org.robolectric.shadows.ShadowLooper;

import stubserver.State;
import stubserver.StubServer;

/** Starts the backend stand-in for a test and points the app at it. */
public class Backend {

    public static StubServer start() throws Exception {
        // A screen that the manifest doesn't name fails to open, as on a device.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).checkActivities(true);
        // The device's gallery and package installer, which the feedback's picture and the update hand on to.
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        // Each system action gets one activity in the "android.system" package. Its filter carries
        // the action, the type and the DEFAULT category that implicit startActivity calls must
        // match.
        String[][] system = {{android.content.Intent.ACTION_PICK, "image/*"},
                {android.content.Intent.ACTION_VIEW, "application/vnd.android.package-archive"}};
        for (String[] s : system) {
            android.content.ComponentName c = new android.content.ComponentName("android.system", s[0]);
            pm.addActivityIfNotPresent(c);
            android.content.IntentFilter f = new android.content.IntentFilter(s[0], s[1]);
            f.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(c, f);
        }
        freshProcess();
        StubServer s = new StubServer(State.seeded()) {
            @Override
            public void stop() {
                try {
                    // Runs before super.stop so the requests still in flight get their answers.
                    settle();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                super.stop();
            }
        }.start(0);
        ServerProxy.baseUrl = s.baseUrl();
        return s;
    }

    /**
     * Forgets what an earlier test's app kept in memory: the models' cached figures, their shared
     * repositories (bound to that test's main looper), the friends, the owner data and the chat login, which a new process
     * starts without.
     */
    public static void freshProcess() {
        com.zenbeno.cache.CacheManager.getInstance().clear();
        com.zenbeno.agera.tool.AgeraModelCollect.getInstance().clearAll();
        com.android.jalnoren.db.DbClient.getInstance().setContactList(new java.util.HashMap<String, com.zenbeno.model.bean.ImContactBean>());
        try {
            // the owner data that the chat account's OwnerDao keeps (it only ever copies values in)
            java.lang.reflect.Field owner = com.jalnoren.mychat.db.OwnerDao.class.getDeclaredField("mOwnerBean");
            // The fields are private, so access must be opened before setting.
            owner.setAccessible(true);
            owner.set(com.jalnoren.mychat.db.OwnerDao.getInstance(), new com.zenbeno.model.bean.OwnerBean());
            // the chat login, which a new process makes again for its user
            java.lang.reflect.Field login = com.jalnoren.txchat.business.TxLoginBusiness.class.getDeclaredField("isLogin");
            login.setAccessible(true);
            // A static field, hence the null receiver.
            login.set(null, false);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails every test's set-up here rather than leaving state behind
            // unnoticed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends what the app started in a test before the test ends: the requests its threads are making
     * are answered and what they post to the main looper has run. Robolectric resets the main looper
     * between tests, and a post that came later would run in the next test's set-up, before it has
     * an application. Runs when a test stops the stand-in.
     */
    static void settle() throws Exception {
        ShadowLooper main = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        try {
            // the threads first: one that has done its work has posted it by then
            until(() -> busy().isEmpty() && (main.getNextScheduledTaskTime().isZero()
                    || main.getNextScheduledTaskTime().toMillis() > android.os.SystemClock.uptimeMillis()));
        } catch (AssertionError e) {
            throw new AssertionError("still running at the test's end: " + busy());
        }
    }

    /** The app's threads (the stand-in's own aside) that are working or sleeping, not waiting for work. */
    private static java.util.List<String> busy() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            Thread.State state = t.getState();
            StackTraceElement[] stack = e.getValue();
            // A thread in Thread.sleep counts as busy because it will wake and carry on. One
            // parked waiting for work does not count.
            boolean sleeping = state == Thread.State.TIMED_WAITING && stack.length > 0
                    && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().equals("sleep");
            if (t != Thread.currentThread() && t.getThreadGroup() == Thread.currentThread().getThreadGroup()
                    && !t.getName().equals("HTTP-Dispatcher")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || sleeping)) {
                names.add(t.getName());
            }
        }
        return names;
    }

    /** A user registered on the server (the seed's, or a new one) with a session, stored in the app the way its login stores it. */
    public static State.User loggedIn(StubServer s, String mobile) {
        // An existing user is reused, so repeated calls for one mobile keep the same account.
        State.User u = s.state.usersByMobile.containsKey(mobile) ? s.state.usersByMobile.get(mobile) : s.state.addUser(mobile, "abc12345");
        s.state.login(u);
        AlaApplication app = AlaApplication.getInstance();
        app.setSessionId(u.sessionId);
        app.setAppKey(u.appKey);
        app.setUserName(mobile);
        app.setUserId(u.id);
        app.setUserStatus(u.status);
        return u;
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Wall clock, not the looper's clock, because step moves the looper's clock at least 100
        // ms each round.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
            // Gives the app's threads real time to answer and post.
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper's tasks due in the next 100 ms, one at a time. Its clock moves on a
     * millisecond after each, as a device's would, so that a view which posts itself again at once
     * (a pull-to-refresh layout scrolling its header) ends rather than runs at one instant forever.
     */
    private static void step() {
        ShadowLooper main = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        long end = android.os.SystemClock.uptimeMillis() + 100;
        java.time.Duration next;
        while (!(next = main.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            main.runOneTask();
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
        }
        // The clock reaches the window's end even when idle, so delayed posts come due over
        // rounds: a 1 s delay is reached after ten steps.
        if (android.os.SystemClock.uptimeMillis() < end) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(end - android.os.SystemClock.uptimeMillis()));
        }
    }

    /** Observes the repository until it first publishes, and returns its value. */
    public static <T> T first(final Repository<T> repo) throws Exception {
        final boolean[] updated = {false};
        // Registered before waiting, so an update published during until is seen.
        Updatable u = () -> updated[0] = true;
        repo.addUpdatable(u);
        until(() -> updated[0]);
        repo.removeUpdatable(u);
        return repo.get();
    }
}
