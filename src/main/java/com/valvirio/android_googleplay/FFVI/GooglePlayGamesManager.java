/*
 * Manages Google sign-in and the game clients on behalf of one Activity. The constructor builds
 * the sign-in client once. After that, login, silentLogin, logout and revoke each start one
 * asynchronous step, guarded by the single pending loginEventObject. A successful sign-in calls
 * setClient, which creates only the clients whose bits are set in clientParam; failures, logout
 * and revoke drop them through clearClient. Interactive login returns through the host Activity,
 * which must forward its result to onActivityResultForPlayGames. Achievement, leaderboard and
 * snapshot calls use those clients, and skip the work or start a login when a client is missing.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import c.b.a.a.g.d;
import c.b.a.a.g.g;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.c_2;
import com.google.android.gms.common.e;
import com.google.android.gms.drive.b_2;
import com.google.android.gms.games.a_2;
import com.google.android.gms.games.h;
import com.google.android.gms.games.o;

public class GooglePlayGamesManager {
    /**
     * Flag bits combined with | into clientParam; setClient tests each with &, so 1|4 = 5 creates
     * the achievement and snapshot clients only.
     */
    public final static int CLIENT_NONE = 0;	//!< Client不要
    public final static int CLIENT_ACHIEVEMENT = 1;	//!< Achievement
    public final static int CLIENT_LEADERBOARD = 2;	//!< Leaderboard
    public final static int CLIENT_SNAPSHOT = 4;	//!< SnapShot
    static final String TAG = "GooglePlayGamesManager";

    /**
     * Request code for the achievement and leaderboard screens; onActivityResultForPlayGames
     * ignores it, so their results are not handled here.
     */
    private static final int RC_UNUSED = 5001;
    /**
     * RC_SIGN_IN
     * サインイン時に利用
     */
    private static final int RC_SIGN_IN_PLAYGAMES = 9002;	//!< サインイン用のActivityリクエストコード

    /**
     * Built once in the constructor and kept for the manager's life; clearClient leaves it in
     * place.
     */
    private c_2 mGoogleSignInClient = null;	//!< サインイン用クライアント
    /**
     * Null until setClient runs with CLIENT_ACHIEVEMENT set, and nulled again by clearClient; the
     * achievement methods return early while it is null.
     */
    private a_2 mAchievementsClient = null;	//!< 実績用クライアント
    private h mLeaderboardsClient = null;	//!< ランキング用クライアント

    private o mSnapShotsClient = null;	//!< スナップショット用クライアント
    private Activity parent = null;	//!< 親のActivity
    /**
     * Set while a login, silent login, logout or revoke is pending; each of those refuses to start
     * while it is non-null, and their completion paths set it back to null.
     */
    private LoginEventObject loginEventObject = null;	//!< サインイン結果用コールバッククラス
    /**
     * Bit set of CLIENT_* flags, fixed at construction.
     */
    private int clientParam = CLIENT_NONE;	//!< 利用する機能

    /**
     * status_code
     * <p>サインインエラー時のステータスコード </p>
     */
    private int status_code = 0;

    /**
     * processSnapshotOpenResult recurses after a resolve only while retryCount is below this, so a
     * chain started at 0 recurses at most three times.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    /**
     * Passed unchanged as the third argument when loadSnapShot opens a snapshot.
     */
    int conflictResolutionPolicy = 3;	//!< スナップショットコンフリクト時のポリシー
    /**
     * When false, debugLog discards every message.
     */
    boolean mDebugLog = false;	///< デバッグログを表示

    /**
     * コンストラクタ
     * @param parent 親となるActivity
     * @param clientParam 利用する機能
     */
    GooglePlayGamesManager(Activity parent, int clientParam) {
        this.parent = parent;
        /**
         * GoogleSignInOptions
         * サインインに利用するオプション<br />
         *  Driveのスコープを要求
         */
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.n);
        builder.b();
        builder.a(b_2.e);
        GoogleSignInOptions gso = builder.a();
        // Built here so that login, silentLogin, logout and revoke can use the client without null
        // checks.
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(this.parent, gso);
        this.clientParam = clientParam;
    }

    /**
     * clientのクリア
     */
    public void clearClient() {
        // Leaves the sign-in client and the signed-in account untouched; setClient must run again
        // before incrementAchievement, unlockAchievement, submitScoreLeaderboard or writeSnapshot
        // do anything.
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapShotsClient = null;
    }

    void debugLog(String message) {
        if (mDebugLog)
            Log.d(TAG, "GameHelper: " + message);
    }

    /**
     * May return null before sign-in or after clearClient.
     */
    public o getSnapShotsClient() {
        return mSnapShotsClient;
    }

    /**
     * getStatusCode
     * @return サインエラーの際のステータスコード
     */
    public int getStatusCode() {
        // Holds the last sign-in failure code and is not reset on success, so read it only after a
        // fail callback.
        return status_code;
    }

    /**
     * achievement更新処理
     * @param achvID 更新するachievementのID
     * @param step 増加ステップ数
     */
    public void incrementAchievement(String achvID, int step) {
        // Skipped silently when the client is absent, so updates made before sign-in are lost
        // rather than queued.
        if (mAchievementsClient == null)
            return;
        mAchievementsClient.a(achvID, step);
    }

    /**
     * Google Play Serviceが利用可能かチェック
     * @return 利用可：true 利用不可:false
     */
    public boolean isGooglePlayServicesAvailable() {
        e googleAPI = e.a();
        int result = googleAPI.b(parent);
        // Zero is the only result treated as available; any other code gives false.
        return (result == 0);
    }

    /**
     * ログインしているかのチェック
     * @return true ログインしている false ログインしていない
     */
    public boolean isLoggedIn(){
        // Only checks that a last signed-in account is recorded, not that the clients exist, which
        // is why the show methods test both.
        GoogleSignInAccount lastSignedInAccount = com.google.android.gms.auth.api.signin.a_2.a(parent);
        return (lastSignedInAccount != null);
    }

    /**
     * Returns null only when there is no snapshot client and no recorded account. Otherwise
     * failListener is handed to the open task, and the caller gets the task derived through
     * onContinueSuccess, with onCompleteListener already registered on it.
     */
    public g<byte[]> loadSnapShot(final String fileName,
                                              d failListener,
                                              c.b.a.a.g.a_2<o.a_2<com.google.android.gms.games.v.a_2>, byte[]> onContinueSuccess,
                                              c.b.a.a.g.c_2<byte[]> onCompleteListener) {
        // Rebuilds the clients from the recorded account when they were never set or were cleared.
        // This relies on CLIENT_SNAPSHOT being set, since setClient creates the snapshot client
        // only for that flag.
        if (mSnapShotsClient == null) {
            GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(parent);
            if (account == null)
                return null;
            debugLog("mSnapShotsClient == null && getLastSignedInAccount != null");
            setClient(account);
        }
        g<o.a_2<com.google.android.gms.games.v.a_2>> task = mSnapShotsClient.a(
                fileName,
                true,
                conflictResolutionPolicy);
        task.a(failListener);

        /*
         * ================== File read ==================
         * Getting the content
         */
        g<byte[]> t =
                task.a(onContinueSuccess);
        t.a(onCompleteListener);
        return t;
    }

    /**
     * ログイン処理
     * @param success 成功時のコールバック
     * @param fail 失敗時のコールバック
     * @return false ログイン処理がすでに動いている true 処理開始
     */
    public boolean login(SuccessLoginEvent success, FailLoginEvent fail) {
        // Only one flow may be pending; a second call while loginEventObject is set returns false,
        // and its callbacks are never stored or called.
        if (loginEventObject == null) {
            loginEventObject = new LoginEventObject(success, fail);
            Intent intent = mGoogleSignInClient.h();
            // The result arrives in the host Activity's onActivityResult, which must pass it to
            // onActivityResultForPlayGames to fire the callbacks and clear loginEventObject; until
            // then every login, logout and revoke returns false.
            parent.startActivityForResult(intent, RC_SIGN_IN_PLAYGAMES);
            return true;
        }
        return false;
    }

    /**
     * ログアウト処理
     * @param success 成功時のコールバック
     * @param fail 失敗時のコールバック
     * @return false ログアウト処理がすでに動いている true 処理開始
     */
    public boolean logout(final SuccessLoginEvent success, final FailLoginEvent fail) {
        if (loginEventObject == null) {
            // Already signed out counts as done: it returns true without calling either callback.
            if (!this.isLoggedIn())
                return true;
            loginEventObject = new LoginEventObject(success, fail);
            // When d() is true, the success callback gets an empty account name and the clients
            // are cleared; otherwise only the fail callback runs and the clients are kept.
            mGoogleSignInClient.j().a(
                            new c.b.a.a.g.c_2<Void>() {
                                @Override
                                public void onComplete(g<Void> task) {
                                    if (task.d()) {
                                        loginEventObject.success("");
                                        // Cleared only after the callback returns, so a new login,
                                        // logout or revoke started from inside the callback is
                                        // refused.
                                        loginEventObject = null;
                                        clearClient();
                                    } else {
                                        loginEventObject.fail();
                                        loginEventObject = null;
                                    }
                                }
                            }
                    );
            return true;
        }
        return false;
    }

    /**
     * サインイン画面の結果処理
     * @return true サインイン成功 false それ以外
     */
    public boolean onActivityResultForPlayGames(int requestCode, int resultCode, Intent data) {
        // Other request codes yield false untouched, so the host can offer every activity result
        // here.
        if (requestCode == RC_SIGN_IN_PLAYGAMES) {
            com.google.android.gms.auth.api.signin.e result = c.b.a.a.b.a.a_2.f.a(data);
            if (result.b()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.a();
                // The callback runs before setClient, so achievement or leaderboard calls made
                // inside it still see null clients and return early.
                loginEventObject.success(signedInAccount.w0());
                loginEventObject = null;
                setClient(signedInAccount);
                return true;
            } else {
                // サインインを失敗した場合のエラー対応
                status_code = result.Z().t0();
                loginEventObject.fail();
                loginEventObject = null;
                clearClient();
            }
        }
        // A failed sign-in also returns false, so the return value does not separate failure from
        // an unrelated request code.
        return false;
    }

    /**
     * Turns an open result into a task holding one snapshot. Without a conflict the data is
     * wrapped in an already completed task; with a conflict one side is resolved and the method
     * recurses on the outcome, counting rounds in retryCount.
     */
    g<com.google.android.gms.games.v.a_2>
    processSnapshotOpenResult(o.a_2<com.google.android.gms.games.v.a_2> result, final int retryCount) {
        if (!result.c()) {
            // No conflict: return the data as a completed task
            c.b.a.a.g.h<com.google.android.gms.games.v.a_2> taskSource = new c.b.a.a.g.h<>();
            taskSource.a(result.b());
            return taskSource.a();
        } else {
            // There was a conflict
            o.b_2 data = result.a();
            com.google.android.gms.games.v.a_2 snapshot = data.d();
            com.google.android.gms.games.v.a_2 conflictSnapshot = data.b();
            // Ties keep snapshot: with values 5 and 5 it stays, and with 5 and 7 conflictSnapshot
            // is chosen.
            com.google.android.gms.games.v.a_2 resolvedSnapshot = snapshot;
            // Resolve the conflict by keeping the snapshot with the larger metadata value
            if (resolvedSnapshot.W().M() <
                    conflictSnapshot.W().M()) {
                resolvedSnapshot = conflictSnapshot;
            }

            // The resolve uses data.a() from the conflict with the chosen snapshot, and its
            // outcome feeds the continuation below.
            return mSnapShotsClient.a(data.a(), resolvedSnapshot)
                    .b(new c.b.a.a.g.a_2<o.a_2<com.google.android.gms.games.v.a_2>, g<com.google.android.gms.games.v.a_2>>() {
                        @Override
                        public g<com.google.android.gms.games.v.a_2>
                        then(g<o.a_2<com.google.android.gms.games.v.a_2>> task)
                                throws Exception {
                            // Starting from 0, counts 0, 1 and 2 recurse; the continuation at
                            // count 3 resolves once more and then throws.
                            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                                // Try again
                                return processSnapshotOpenResult(
                                        task.b(), retryCount + 1);
                            } else {
                                // Fail, return an exception
                                throw new Exception("Could not resolve snapshot conflicts");
                            }
                        }
                    });
        }
    }

    /**
     * revoke
     * <p>D.アカウントの削除（リボーク）</p>
     * @param success 成功時のコールバック
     * @param fail 失敗時のコールバック
     * @return false ログアウト処理がすでに動いている true 処理開始
     */
    public boolean revoke(SuccessLoginEvent success, FailLoginEvent fail) {
        // Unlike logout, there is no signed-in check, so it starts the request whenever nothing is
        // pending.
        if (loginEventObject == null) {
            loginEventObject = new LoginEventObject(success, fail);
            // Completion mirrors logout: the clients are cleared only on the success branch, and
            // loginEventObject is nulled after the callback.
            mGoogleSignInClient.i().a(
                            new c.b.a.a.g.c_2<Void>() {
                                @Override
                                public void onComplete(g<Void> task) {
                                    if (task.d()) {
                                        loginEventObject.success("");
                                        loginEventObject = null;
                                        clearClient();
                                    } else {
                                        loginEventObject.fail();
                                        loginEventObject = null;
                                    }
                                }
                            }
                    );
            return true;
        }
        return false;
    }

    public void saveToCloudData(int savesize, byte[] data_buffer) {

    }

    /**
     * setClient
     * <p>各Clientの設定をする</p>
     * @param signInAccount サインインしたアカウント情報
     */
    public void setClient(GoogleSignInAccount signInAccount) {
        // Each flag is checked on its own, so a client whose flag is unset keeps its previous
        // value rather than being cleared.
        if ((clientParam & CLIENT_ACHIEVEMENT) != 0)
            mAchievementsClient = com.google.android.gms.games.d.a(parent, signInAccount);
        if ((clientParam & CLIENT_LEADERBOARD) != 0)
            mLeaderboardsClient = com.google.android.gms.games.d.b(parent, signInAccount);
        if ((clientParam & CLIENT_SNAPSHOT) != 0)
            mSnapShotsClient = com.google.android.gms.games.d.c(parent, signInAccount);
    }

    /**
     * Achievement一覧のリクエスト
     */
    public void showAchievementsRequested() {
        // Does nothing unless achievements were requested at construction.
        if ((clientParam & CLIENT_ACHIEVEMENT) == 0)
            return;
        // A missing client or account starts an interactive login with empty callbacks. The screen
        // is not shown afterwards, so the caller must ask again once login succeeds. If another
        // flow is pending, login returns false and nothing happens.
        if (mAchievementsClient == null || !isLoggedIn()) {
            login(new SuccessLoginEvent() {
                      @Override
                      public void event(String accountName) {
                      }
                  },
                    new FailLoginEvent() {
                        @Override
                        public void event() {
                        }
                    }
            );
        } else {
            g<Intent> t = mAchievementsClient.h();
            t.a(new c.b.a.a.g.e<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    parent.startActivityForResult(intent, RC_UNUSED);
                }
            });
            // Failures are only logged, and only when mDebugLog is on.
            t.a(new d() {
                @Override
                public void onFailure(Exception e) {
                    if (e != null)
                        debugLog(e.getMessage());
                }
            });
        }
    }

    /**
     * Leaderboardsランキング画面表示処理
     */
    public void showLeaderboardsRequested() {
        if ((clientParam & CLIENT_LEADERBOARD) == 0)
            return;
        // Same rule as for achievements: login starts with empty callbacks, and the screen needs a
        // second request.
        if (mLeaderboardsClient == null || !isLoggedIn()) {
            login(new SuccessLoginEvent() {
                      @Override
                      public void event(String accountName) {
                      }
                  },
                    new FailLoginEvent() {
                        @Override
                        public void event() {
                        }
                    }
            );
        } else {
            g<Intent> t = mLeaderboardsClient.h();
            t.a(new c.b.a.a.g.e<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    parent.startActivityForResult(intent, RC_UNUSED);
                }
            });
            // Failures are dropped without logging, unlike the achievements screen.
            t.a(new d() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
    }

    /**
     * サイレントログイン(アカウント選択画面を出さずにログイン)
     * @param success 成功時のコールバック
     * @param fail 失敗時のコールバック
     * @return false サインイン処理がすでに動いている true 処理開始
     */
    public boolean silentLogin(SuccessLoginEvent success, FailLoginEvent fail) {
        // Same single-flow guard as login, but no Activity result is involved; the outcome arrives
        // in the completion listener below.
        if (loginEventObject == null) {
            loginEventObject = new LoginEventObject(success, fail);
            mGoogleSignInClient.k().a(
                            new c.b.a.a.g.c_2<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(g<GoogleSignInAccount> task) {
                                    if (task.d()) {
                                        try {
                                            GoogleSignInAccount signInAccount = task.a(com.google.android.gms.common.api.b_2.class);
                                            // The success callback runs before setClient, as in
                                            // onActivityResultForPlayGames.
                                            loginEventObject.success(signInAccount.w0());
                                            setClient(signInAccount);

                                        } catch (Exception ex) {
                                            // Both failure paths store the same fixed code, so
                                            // after a silent login getStatusCode reports no finer
                                            // cause.
                                            status_code = 12500;
                                            loginEventObject.fail();
                                            clearClient();

                                        }
                                        // Nulled after the try either way, so the guard is
                                        // released even when the catch branch ran.
                                        loginEventObject = null;
                                    } else {
                                        status_code = 12500;
                                        loginEventObject.fail();
                                        loginEventObject = null;
                                        clearClient();
                                    }
                                }
                            }
                    );
            return true;
        }
        return false;
    }

    /**
     * submitScoreLeaderboard
     * <p>スコアの送信</p>
     * @param lbID 更新するleaderboardのID
     * @param currentScore 送信するスコア
     */
    public void submitScoreLeaderboard(String lbID, int currentScore) {
        // Skipped silently without a leaderboard client, like the achievement updates.
        if (mLeaderboardsClient == null)
            return;
        mLeaderboardsClient.a(lbID, currentScore);
    }

    /**
     * unlockAchievement
     * <p>achievement解除処理</p>
     * @param achvID 解除したいachievementのID
     */
    public void unlockAchievement(String achvID) {
        if (mAchievementsClient == null)
            return;
        mAchievementsClient.a(achvID);
    }

    /**
     * Uses the snapshot client without a null check, so a client must exist. The data goes to the
     * snapshot's X() object, and a metadata change built from the cover image and description is
     * sent with it.
     */
    public g<com.google.android.gms.games.v.e>
    writeSnapshot(com.google.android.gms.games.v.a_2 snapShot, byte[] data, Bitmap coverImage, String desc) {
        // Set the data payload for the snapshot
        snapShot.X().a(data);

        // Create the change operation
        com.google.android.gms.games.v.g.a_2 builder = new com.google.android.gms.games.v.g.a_2();
        builder.a(coverImage);
        builder.a(desc);
        com.google.android.gms.games.v.g metadataChange = builder.a();

        // No listener is attached here; the caller must observe the returned task to learn the
        // outcome.
        return mSnapShotsClient.a(snapShot, metadataChange);
    }

    /**
     * Holds the callback pair of the one pending flow; the manager calls success or fail and then
     * drops the object.
     */
    class LoginEventObject {
        private SuccessLoginEvent successEvent;
        private FailLoginEvent failEvent;

        /**
         * Neither callback is null-checked, so callers of login, logout, revoke and silentLogin
         * must pass both.
         */
        LoginEventObject(SuccessLoginEvent success, FailLoginEvent fail) {
            successEvent = success;
            failEvent = fail;
        }

        public void fail() {
            failEvent.event();
        }

        public void success(String accountName) {
            successEvent.event(accountName);
        }
    }
}
