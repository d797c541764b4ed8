// Stand-in for com.microsoft.identity.client.PublicClientApplication (MSAL, the Microsoft
// Authentication Library). Not the real library: MSAL signs in through Microsoft's servers and a
// browser, which this project does not rebuild. The stand-in signs in the account a setting or a
// test names, and otherwise reports a cancelled sign-in.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes MSAL applications. Every callback runs on the main thread, after the call returns.
 *
 * <p>Which account a sign-in signs in:
 * <ul>
 * <li>the account given to {@link #setStandInAccount(String)} by a test, once it has been called
 * (null there means none);</li>
 * <li>otherwise the Java system property {@code standin.microsoft.account} (for example
 * {@code -Dstandin.microsoft.account=ada@example.com});</li>
 * <li>with neither, no account: signIn reports onCancel, as when the user closes the sign-in
 * page.</li>
 * </ul>
 * The value is the username (usually an email address). The account's id is derived from it, so
 * the same username always gets the same id; each sign-in gets a new access token. The signed-in
 * account is kept for the rest of the process and reported by getCurrentAccountAsync.
 */
public class PublicClientApplication implements IPublicClientApplication {

    private static final String ACCOUNT_PROPERTY = "standin.microsoft.account";

    private static boolean accountSetByTest;
    private static String testAccount;
    private static IAccount currentAccount;

    PublicClientApplication() {
    }

    /**
     * Makes a single-account application from the MSAL configuration file in
     * {@code configFileResourceId} (a raw JSON resource). The file must be readable JSON whose
     * "account_mode" is "SINGLE"; otherwise the listener's onError is called.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
                                                                  final ISingleAccountApplicationCreatedListener listener) {
        MsalException error = null;
        try {
            JSONObject config = new JSONObject(readResource(context, configFileResourceId));
            // Only account_mode is checked here, while MSAL also rejects a file that lacks
            // client_id or redirect_uri.
            if (!"SINGLE".equals(config.optString("account_mode"))) {
                error = new MsalException("The configuration's \"account_mode\" must be \"SINGLE\" for a single-account application");
            }
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            error = new MsalException("Cannot read the MSAL configuration file: " + e.getMessage());
        }
        final MsalException failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onCreated(new SingleAccountApplication());
                } else {
                    listener.onError(failure);
                }
            }
        });
    }

    /**
     * For tests: names the account that the next sign-ins sign in (null: none, so sign-in is
     * cancelled), taking precedence over the system property, and forgets any account signed in
     * before.
     */
    public static synchronized void setStandInAccount(String username) {
        accountSetByTest = true;
        testAccount = username;
        currentAccount = null;
    }

    private static synchronized String accountToSignIn() {
        String username = accountSetByTest ? testAccount : System.getProperty(ACCOUNT_PROPERTY);
        return username == null || username.trim().isEmpty() ? null : username.trim();
    }

    private static String readResource(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The single-account application handed to onCreated.
     */
    private static final class SingleAccountApplication extends PublicClientApplication
            implements ISingleAccountPublicClientApplication {

        @Override
        public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
            final IAccount account;
            synchronized (PublicClientApplication.class) {
                account = currentAccount;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAccountLoaded(account);
                }
            });
        }

        @Override
        public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
            // activity, loginHint and scopes are ignored: unlike MSAL, no sign-in page opens and
            // the hint never changes which account is signed in.
            String username = accountToSignIn();
            if (username == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel();
                    }
                });
                return;
            }
            final Account account = new Account(username);
            // The token is a random UUID made for each sign-in, not a token issued by Microsoft's
            // identity service.
            final String accessToken = UUID.randomUUID().toString();
            synchronized (PublicClientApplication.class) {
                currentAccount = account;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new IAuthenticationResult() {
                        @Override
                        public IAccount getAccount() {
                            return account;
                        }

                        @Override
                        public String getAccessToken() {
                            return accessToken;
                        }
                    });
                }
            });
        }
    }

    /**
     * A signed-in account; its id is derived from the username.
     */
    private static final class Account implements IAccount {

        private final String id;
        private final String username;

        Account(String username) {
            this.username = username;
            // The id is a name-based UUID of "microsoft:" plus the username, so it is the same in
            // every run, while MSAL takes the id from the server's token.
            this.id = UUID.nameUUIDFromBytes(("microsoft:" + username).getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }
}
