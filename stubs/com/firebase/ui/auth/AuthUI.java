package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth, which needs the firebase-auth that
 * is not served here): builds the sign-in intent, which names the sign-in screen and carries the
 * chosen providers, terms and privacy links, logo and theme, and signs the FirebaseAuth stand-in out.
 * No sign-in screen exists here, so the caller's own handling of the result is what runs.
 */
public class AuthUI {

    /** The action of the sign-in intent; no activity here answers it. */
    private static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /**
     * Stand-in for AuthUI.IdpConfig: one sign-in provider offered on the sign-in screen.
     */
    public static final class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        /** Stand-in for IdpConfig.EmailBuilder: the email and password provider. */
        public static final class EmailBuilder {

            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    /**
     * Stand-in for AuthUI.SignInIntentBuilder.
     */
    public final class SignInIntentBuilder {

        private final Intent intent = new Intent(ACTION_SIGN_IN);

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            ArrayList<String> providers = new ArrayList<>();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.providerId);
            }
            intent.putStringArrayListExtra("providers", providers);
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            intent.putExtra("tos_url", tosUrl).putExtra("privacy_policy_url", privacyPolicyUrl);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            intent.putExtra("logo", logo);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra("theme", theme);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
