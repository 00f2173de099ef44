/*
 * Robolectric tests of GooglePlayGamesManager, both directly and through FF6's sign-in and
 * achievement calls. Sign-in is a screen started for result; the result carries the account name
 * in "authAccount". The manager accepts one request at a time and ends each one through the
 * success or the fail callback. Sign-in outlives a manager object, so @Before revokes first.
 * Unlocked achievements, increments and scores come back as string-list extras on the screens the
 * manager opens.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.Activity;
import android.content.Intent;

import c.b.a.a.g.a_2;
import c.b.a.a.g.c_2;
import c.b.a.a.g.d;
import c.b.a.a.g.g;

import com.google.android.gms.games.o;
import com.google.android.gms.games.v.e;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest {
	/**
	 * Request code of the sign-in screen as the tests observe it; a result with any other code,
	 * such as 5001, is refused while sign-in is pending.
	 */
	private static final int SIGN_IN = 9002;
	/**
	 * Callback calls are kept in order. success appends the account name, so a sign-out success
	 * shows as "success " with an empty name.
	 */
	private final List<String> events = new ArrayList<>();
	private final SuccessLoginEvent success = new SuccessLoginEvent() {
		@Override
		public void event(String accountName) {
			events.add("success " + accountName);
		}
	};
	private final FailLoginEvent fail = new FailLoginEvent() {
		@Override
		public void event() {
			events.add("fail");
		}
	};
	/**
	 * Screens started by a manager are recorded on this activity and read back with nextScreen.
	 */
	private Activity parent;

	@Before
	public void signedOut() {
		parent = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears any sign-in left by an earlier test; the events from this call are then dropped
		// so they don't count.
		new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_NONE).revoke(success, fail);
		events.clear();
	}

	private static Intent account(String name) {
		// A result intent without this extra fails sign-in, as failuresAreReportedAndEndTheRequest
		// shows.
		return new Intent().putExtra("authAccount", name);
	}

	/**
	 * login starts the screen and returns true; the OK result carrying "locke" ends the request
	 * and adds "success locke".
	 */
	private GooglePlayGamesManager signedIn(int clients) {
		GooglePlayGamesManager manager = new GooglePlayGamesManager(parent, clients);
		assertTrue(manager.login(success, fail));
		assertTrue(manager.onActivityResultForPlayGames(SIGN_IN, Activity.RESULT_OK, account("locke")));
		return manager;
	}

	private Intent nextScreen() {
		return shadowOf(parent).getNextStartedActivityForResult().intent;
	}

	// ---------------------------------------------------------------- through FF6

	@Test
	public void ff6SignsInUnlocksAndListsAchievementsThenSignsOut() {
		// BeginAndroidSignin starts the sign-in screen with request code 9002.
		// IsVisibleAchievement is true while that screen is out and false once its result has come
		// back.
		FF6 ff6 = Robolectric.buildActivity(FF6.class).setup().get();
		ff6.BeginAndroidSignin();
		ShadowActivity.IntentForResult signIn = shadowOf(ff6).getNextStartedActivityForResult();
		assertEquals(SIGN_IN, signIn.requestCode);
		assertTrue(ff6.IsVisibleAchievement());

		// The result goes through FF6's onActivityResult to the manager, which leaves FF6 signed
		// in.
		shadowOf(ff6).receiveResult(signIn.intent, Activity.RESULT_OK, account("terra"));
		assertTrue(ff6.GetIsAndroidSignIn());
		assertFalse(ff6.IsVisibleAchievement());

		ff6.UnlockAchievement("esper");
		ff6.OpenAchievementList();
		assertTrue(ff6.IsVisibleAchievement());
		Intent list = shadowOf(ff6).getNextStartedActivityForResult().intent;
		assertTrue(list.getStringArrayListExtra("unlocked").contains("esper"));

		// While signed in, BeginAndroidSignin signs out instead; a later BeginAndroidSignout
		// leaves the flag false.
		ff6.BeginAndroidSignin();
		assertFalse(ff6.GetIsAndroidSignIn());
		ff6.BeginAndroidSignout();
		assertFalse(ff6.GetIsAndroidSignIn());
	}

	@Test
	public void aCancelledSignInLeavesFF6SignedOutWithItsFlagCleared() {
		FF6 ff6 = Robolectric.buildActivity(FF6.class).setup().get();
		ff6.BeginAndroidSignin();
		ShadowActivity.IntentForResult signIn = shadowOf(ff6).getNextStartedActivityForResult();
		// A cancelled result leaves FF6 signed out with status 12501 on the static helper; an
		// unlock made then is dropped and no list screen starts.
		shadowOf(ff6).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertFalse(ff6.GetIsAndroidSignIn());
		assertFalse(ff6.IsVisibleAchievement());
		assertEquals(12501, FF6.mHelper.getStatusCode());

		ff6.UnlockAchievement("dropped");
		ff6.OpenAchievementList();
		assertNull(shadowOf(ff6).getNextStartedActivityForResult());
	}

	@Test
	public void ff6SignsInSilentlyWhenItStarts() {
		// A manager signed in before FF6 exists is enough for FF6 to come up signed in without any
		// screen, through the sign-in it makes at start.
		signedIn(GooglePlayGamesManager.CLIENT_NONE);
		FF6 ff6 = Robolectric.buildActivity(FF6.class).setup().get();
		assertTrue(ff6.GetIsAndroidSignIn());
		ff6.UnlockAchievement("silent");
		ff6.OpenAchievementList();
		Intent list = shadowOf(ff6).getNextStartedActivityForResult().intent;
		assertTrue(list.getStringArrayListExtra("unlocked").contains("silent"));
	}

	// ---------------------------------------------------------------- the manager's own calls

	@Test
	public void takesOneRequestAtATime() {
		// While login is pending every other call returns false. Only the matching result ends the
		// request; after that, logout finishes at once with a "success " callback.
		GooglePlayGamesManager manager = new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_NONE);
		assertTrue(manager.login(success, fail));
		assertFalse(manager.login(success, fail));
		assertFalse(manager.silentLogin(success, fail));
		assertFalse(manager.logout(success, fail));
		assertFalse(manager.revoke(success, fail));
		assertFalse(manager.onActivityResultForPlayGames(5001, Activity.RESULT_OK, account("edgar")));

		assertTrue(manager.onActivityResultForPlayGames(SIGN_IN, Activity.RESULT_OK, account("edgar")));
		assertTrue(manager.isLoggedIn());
		assertTrue(manager.logout(success, fail));
		assertFalse(manager.isLoggedIn());
		assertEquals(List.of("success edgar", "success "), events);
	}

	@Test
	public void failuresAreReportedAndEndTheRequest() {
		GooglePlayGamesManager manager = new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_NONE);
		// A silent login with no account is accepted but ends in fail with status 12500.
		assertTrue(manager.silentLogin(success, fail));
		assertEquals(12500, manager.getStatusCode());

		assertTrue(manager.login(success, fail));
		nextScreen();
		// Without "authAccount" the result is refused, fail is called and the status becomes
		// 12501.
		assertFalse(manager.onActivityResultForPlayGames(SIGN_IN, Activity.RESULT_OK, new Intent()));
		assertEquals(12501, manager.getStatusCode());

		// Logging out while logged out is done at once, with no callback and no pending request.
		assertTrue(manager.logout(success, fail));
		// Unlike logout, revoke while signed out calls success, which is the "success " at the end
		// of the events.
		assertTrue(manager.revoke(success, fail));
		assertEquals(List.of("fail", "fail", "success "), events);
		assertTrue(manager.isGooglePlayServicesAvailable());
	}

	@Test
	public void keepsAchievementsAndScoresWhileItHasClients() {
		// Increments add up per id, 2 + 3 giving "steps=5". A leaderboard keeps the higher score,
		// so 100 stays after 50. While clients are cleared, the unlock and the 999 score are
		// dropped, and setClient does not bring them back.
		GooglePlayGamesManager manager = signedIn(
				GooglePlayGamesManager.CLIENT_ACHIEVEMENT | GooglePlayGamesManager.CLIENT_LEADERBOARD);
		manager.incrementAchievement("steps", 2);
		manager.incrementAchievement("steps", 3);
		manager.submitScoreLeaderboard("board", 100);
		manager.submitScoreLeaderboard("board", 50);
		manager.clearClient();
		manager.unlockAchievement("while-cleared");
		manager.submitScoreLeaderboard("board", 999);
		manager.setClient(com.google.android.gms.auth.api.signin.a_2.a(parent));

		manager.showAchievementsRequested();
		Intent achievements = nextScreen();
		assertTrue(achievements.getStringArrayListExtra("incremented").contains("steps=5"));
		assertFalse(achievements.getStringArrayListExtra("unlocked").contains("while-cleared"));
		manager.showLeaderboardsRequested();
		assertTrue(nextScreen().getStringArrayListExtra("scores").contains("board=100"));
	}

	@Test
	public void screensAskForSignInFirstAndOnlyForRequestedClients() {
		// A manager with no clients opens neither screen. One with the achievement client but no
		// sign-in opens the sign-in screen instead.
		GooglePlayGamesManager none = new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_NONE);
		none.showAchievementsRequested();
		none.showLeaderboardsRequested();
		assertNull(shadowOf(parent).getNextStartedActivityForResult());

		GooglePlayGamesManager achievements = new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_ACHIEVEMENT);
		achievements.showAchievementsRequested();
		ShadowActivity.IntentForResult signIn = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(SIGN_IN, signIn.requestCode);
	}

	@Test
	public void loadsAndWritesSnapshots() throws Exception {
		GooglePlayGamesManager signedOut = new GooglePlayGamesManager(parent, GooglePlayGamesManager.CLIENT_SNAPSHOT);
		// Signed out, there is nothing to load and null comes back.
		assertNull(signedOut.loadSnapShot("save", null, null, null));

		GooglePlayGamesManager manager = signedIn(GooglePlayGamesManager.CLIENT_SNAPSHOT);
		// read records each opened snapshot so the later write can use the first one; done appends
		// "loaded" for every completed load.
		final List<com.google.android.gms.games.v.a_2> opened = new ArrayList<>();
		a_2<o.a_2<com.google.android.gms.games.v.a_2>, byte[]> read =
				new a_2<o.a_2<com.google.android.gms.games.v.a_2>, byte[]>() {
					@Override
					public byte[] then(g<o.a_2<com.google.android.gms.games.v.a_2>> task) {
						opened.add(task.b().b());
						return task.b().b().X().b();
					}
				};
		d noFailure = new d() {
			@Override
			public void onFailure(Exception exception) {
				throw new AssertionError(exception);
			}
		};
		c_2<byte[]> done = new c_2<byte[]>() {
			@Override
			public void onComplete(g<byte[]> task) {
				events.add("loaded");
			}
		};
		// A new save loads as empty bytes; after writing {6} with a description, a second load
		// returns {6}.
		assertArrayEquals(new byte[0], manager.loadSnapShot("save", noFailure, read, done).b());

		g<e> written = manager.writeSnapshot(opened.get(0), new byte[] {6}, null, "World of Ruin");
		assertEquals("World of Ruin", written.b().getDescription());
		assertArrayEquals(new byte[] {6}, manager.loadSnapShot("save", noFailure, read, done).b());
		assertEquals(List.of("success locke", "loaded", "loaded"), events);
	}

	/**
	 * The long given here is the value conflicts are decided by.
	 */
	private static com.google.android.gms.games.v.a_2 snapshot(long value) {
		return new com.google.android.gms.games.v.a_2(new e("save", "", null, value), new byte[0]);
	}

	private static o.a_2<com.google.android.gms.games.v.a_2> conflict(
			com.google.android.gms.games.v.a_2 snapshot, com.google.android.gms.games.v.a_2 other) {
		return new o.a_2<>(new o.b_2("conflict", snapshot, other));
	}

	@Test
	public void resolvesConflictsByTheLargerValueWithinTheRetryLimit() {
		GooglePlayGamesManager manager = signedIn(GooglePlayGamesManager.CLIENT_SNAPSHOT);
		com.google.android.gms.games.v.a_2 older = snapshot(10);
		com.google.android.gms.games.v.a_2 newer = snapshot(12);
		// In a conflict, 10 against 12 resolves to the 12 snapshot. In a tie the first snapshot
		// wins, and without a conflict the opened snapshot is returned as it is.
		assertSame(newer, manager.processSnapshotOpenResult(conflict(older, newer), 0).b());
		com.google.android.gms.games.v.a_2 tie = snapshot(12);
		assertSame(newer, manager.processSnapshotOpenResult(conflict(newer, tie), 0).b());
		assertSame(older, manager.processSnapshotOpenResult(new o.a_2<>(older), 0).b());

		// A retry count of 2 is still within the limit, while 3 gives the exhausted result.
		assertTrue(manager.processSnapshotOpenResult(conflict(older, newer), 2).d());
		g<com.google.android.gms.games.v.a_2> exhausted = manager.processSnapshotOpenResult(conflict(older, newer), 3);
		assertFalse(exhausted.d());
	}
}
