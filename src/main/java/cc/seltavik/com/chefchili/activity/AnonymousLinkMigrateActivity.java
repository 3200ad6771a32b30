/*
 * Runs a two-step form that turns the current anonymous Firebase user into an email/password
 * account and then starts moving that user's data. The first press of OK looks up the email's
 * sign-in methods in checkEmailExists, and showPasswordStep then reveals the password field, plus
 * the name field when no sign-in method was found. The second press validates the inputs and
 * either signs in to the existing account or links the new credential to the anonymous user.
 * Either path then starts MigrateAnonymousUserDataToPrimary. emailExists and hasPasswordAccount
 * carry the lookup's outcome into the second press, and linkSucceeded and migrationDone record how
 * the migration ended before the activity goes back.
 */
package cc.seltavik.com.chefchili.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.callbacks.StateCallback;
import cc.seltavik.com.chefchili.services.MigrateAnonymousUserDataToPrimary;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

import com.seltavik.cc.eggs.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;

public class AnonymousLinkMigrateActivity extends BaseActivity {
    /**
     * True when the looked-up email had at least one sign-in method of any kind. It picks sign-in
     * over linking, and it is passed on to the migration service.
     */
    private boolean hasPasswordAccount;
    /**
     * Set to true once the email lookup has finished, whatever it found, and reset to false when
     * the form is built. It switches submitLinkForm from the lookup step to the credentials step.
     */
    private boolean emailExists;
    /**
     * Set from the migration callbacks: true on success and false on error.
     */
    private boolean linkSucceeded;
    /**
     * Set to true by both migration callbacks, so it means the migration has reported back, not
     * that it worked.
     */
    private boolean migrationDone;

    /**
     * Handles both presses of OK and does nothing at all while offline. In the credentials step
     * the fields are checked in order (email, then name only if visible, then password), and only
     * the first failing field gets an error before the method returns.
     */
    private void submitLinkForm(EditText editemail, ProgressBar pb, Button btn_ok, EditText editname, Button btn_later, EditText editpassword, View view) {
        if (AppUtils.isNetworkConnected(this, true, null)) {
            if (!emailExists) {
                if (!AppUtils.isValidEmail(editemail.getText())) { //email not valid?
                    editemail.setError(getString(R.string.sign_in_email_error_msg));
                } else { //valid email, check the firebase table - for already existing email address.
                    pb.setVisibility(View.VISIBLE);
                    // OK is hidden while the lookup runs so it can't be pressed again.
                    // showPasswordStep restores it.
                    btn_ok.setVisibility(View.GONE);

                    String email = editemail.getText().toString();
                    // The lambda receives true only when the lookup succeeded and returned at
                    // least one sign-in method.
                    checkEmailExists(email, hasPassword -> showPasswordStep(editname, pb, btn_ok, btn_later, editpassword, hasPassword));

                }

            } else { //email already checked
                // The email field is not locked after the lookup, so it is validated again here.
                if (!AppUtils.isValidEmail(editemail.getText()))
                    editemail.setError(getString(R.string.sign_in_email_error_msg));
                else if (editname.getVisibility() == View.VISIBLE && TextUtils.isEmpty(editname.getText()))
                    editname.setError(getString(R.string.sign_in_name_error_msg));
                else if (!AppUtils.isValidPassword(editpassword.getText()))
                    editpassword.setError(getString(R.string.sign_in_password_error_msg));
                else {
                    if (hasPasswordAccount) {
                        // Read before signing in and kept for the migration. newUserId is read
                        // again after sign-in succeeds, so the service gets the id from both
                        // before and after the switch.
                        String anonymousUserId = UserContributionSync.getCurrentUserId();
                        // if the email has associated password then start the real login.
                        // real login
                        linkEmailPassword(editemail.getText().toString(), editpassword.getText().toString(), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // on login success we start the sync service
                                String newUserId = UserContributionSync.getCurrentUserId();

                                Intent intent = new Intent(AnonymousLinkMigrateActivity.this, MigrateAnonymousUserDataToPrimary.class);
                                // Both the old id and the new id are passed, so the service can
                                // move the contributions from one user to the other.
                                MigrateAnonymousUserDataToPrimary.start(AnonymousLinkMigrateActivity.this, intent, anonymousUserId, newUserId, hasPasswordAccount, new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // close the activity
                                        linkSucceeded = true;
                                        migrationDone = true;

                                        // Calls BaseActivity's back handling directly. This
                                        // class's own override only delegates to it anyway.
                                        AnonymousLinkMigrateActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // something failed, we just assume that the link failed
                                        System.out.println("MigrateAnonymousUserDataToPrimary failed");

                                        linkSucceeded = false;
                                        migrationDone = true;

                                        AnonymousLinkMigrateActivity.super.onBackPressed();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                // Rethrowing sorts the error by type. Invalid credentials give the
                                // incorrect-password message, an invalid user gives the generic
                                // password error, and anything else falls to the last catch. If e
                                // is null, throw raises a NullPointerException, which the last
                                // catch also takes.
                                try {
                                    throw e;
                                } catch (FirebaseAuthInvalidCredentialsException authException) {
                                    authException.printStackTrace();
                                    editpassword.setError(getString(R.string.sign_in_password_incorrect));
                                } catch (FirebaseAuthInvalidUserException authException) {
                                    authException.printStackTrace();
                                    editpassword.setError(getString(R.string.sign_in_password_error_msg));
                                } catch (Exception exception) {
                                    // assuming password incorrect
                                    exception.printStackTrace();
                                    editpassword.setError(getString(R.string.sign_in_password_incorrect));
                                }
                            }
                        });
                    } else {
                        // The email had no sign-in method, so the email credential is attached to
                        // the current anonymous user instead of signing in.
                        linkCredential(editemail.getText().toString(), editpassword.getText().toString(), new ResultCallback() {
                            @Override
                            public void onSuccess() {
                                // update the display name and then return

                                UserProfileChangeRequest.Builder profileUpdate = new UserProfileChangeRequest.Builder();
                                // The name field is visible on this branch, because
                                // showPasswordStep shows it whenever hasPassword is false.
                                profileUpdate.setDisplayName(editname.getText().toString());
                                UserProfileChangeRequest updatedUser = profileUpdate.build();

                                // The completion listener runs whether or not the update succeeds,
                                // so the migration always starts after it.
                                FirebaseAuth.getInstance().getCurrentUser().updateProfile(updatedUser)
                                        .addOnCompleteListener(task -> onDisplayNameUpdated(task));

                            }

                            // A failed name update is only left unlogged. The migration still
                            // starts.
                            private void onDisplayNameUpdated(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    System.out.println("Display name updated:" + UserContributionSync.getUserDisplayName(AnonymousLinkMigrateActivity.this));

                                }

                                Intent intent = new Intent(AnonymousLinkMigrateActivity.this, MigrateAnonymousUserDataToPrimary.class);
                                // The anonymous id is null here because linking keeps the same
                                // Firebase user, so only the current id is passed.
                                MigrateAnonymousUserDataToPrimary.start(AnonymousLinkMigrateActivity.this, intent, null, UserContributionSync.getCurrentUserId(), hasPasswordAccount, new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // close the activity
                                        linkSucceeded = true;
                                        migrationDone = true;

                                        AnonymousLinkMigrateActivity.super.onBackPressed();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // something failed, we just assume that the link failed
                                        System.out.println("MigrateAnonymousUserDataToPrimary failed");

                                        linkSucceeded = false;
                                        migrationDone = true;

                                        AnonymousLinkMigrateActivity.super.onBackPressed();
                                    }
                                });

                            }

                            @Override
                            public void onError(Exception e) {
                                // Every linking error, whatever its type, shows the
                                // incorrect-password message on the password field.
                                try {
                                    throw e;
                                } catch (Exception exception) {
                                    // assuming password incorrect
                                    exception.printStackTrace();
                                    editpassword.setError(getString(R.string.sign_in_password_incorrect));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Closes the activity without linking or migrating.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Builds the first step: only the email field and a "next" button are shown. Clearing
     * emailExists makes the next OK press run the lookup.
     */
    private void showLinkAccountDialog() {
        setContentView(R.layout.dialog_firebase_link_account);

        EditText editname = findViewById(R.id.edit_name);
        editname.setVisibility(View.GONE);
        EditText editemail = findViewById(R.id.edit_email);
        EditText editpassword = findViewById(R.id.edit_password);
        editpassword.setVisibility(View.GONE);

        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setText(getString(R.string.next));
        btn_ok.setVisibility(View.VISIBLE);

        Button btn_later = findViewById(R.id.btn_later);
        btn_later.setVisibility(View.GONE);

        ProgressBar pb = findViewById(R.id.progress);
        pb.setVisibility(View.GONE);

        emailExists = false;

        // The view references are captured once and shared by both steps of submitLinkForm.
        btn_ok.setOnClickListener((view) -> submitLinkForm(editemail, pb, btn_ok, editname, btn_later, editpassword, view));

        btn_later.setOnClickListener((view) -> onCancelClicked(view));
    }

    /**
     * Switches the form to the credentials step. It records the lookup result and relabels OK as
     * the confirming button.
     */
    private void showPasswordStep(EditText editname, ProgressBar pb, Button btn_ok, Button btn_later, EditText editpassword, boolean hasPassword) {
        emailExists = true; // to make the edit text name and password visible with continue.
        hasPasswordAccount = hasPassword; // have to consider for sync service.
        if (!hasPassword) editname.setVisibility(View.VISIBLE);

        pb.setVisibility(View.GONE);
        btn_ok.setVisibility(View.VISIBLE);
        btn_later.setVisibility(View.VISIBLE);
        editpassword.setVisibility(View.VISIBLE);

        btn_ok.setText(getString(R.string.ok_title_case));
    }

    private void checkEmailExists(String email, StateCallback r) {
        // checks if the given email has any sign-in methods in firebase.
        FirebaseAuth firebaser = FirebaseAuth.getInstance();

        // A failed lookup, a null method list or an empty list all report false. For example, one
        // method gives true, while a network failure sends the user down the linking path.
        firebaser.fetchSignInMethodsForEmail(email).addOnCompleteListener((task) -> r.onStateChanged(task.isSuccessful() && (task.getResult().getSignInMethods() != null && task.getResult().getSignInMethods().size() > 0)));
    }

    /**
     * Performs a plain sign-in, not a link. The try only catches exceptions thrown while the call
     * is issued; task failures reach r.onError.
     */
    private void linkEmailPassword(String email, String password, ResultCallback r) {
        try {
            FirebaseAuth firebaser = FirebaseAuth.getInstance();
            firebaser.signInWithEmailAndPassword(email, password).addOnCompleteListener((authTask) -> {
                if (authTask.isSuccessful()) {
                    System.out.println(("Firebase account linked with email: " + email));
                    r.onSuccess();
                } else {
                    r.onError(authTask.getException());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a signed-in current user, which here is the anonymous one; with no user,
     * getCurrentUser() is null and this line throws.
     */
    private void linkCredential(String email, String password, ResultCallback resultCallback) {
        final AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                System.out.println(("Firebase account linked with email: " + email));
                resultCallback.onSuccess();
            } else {
                resultCallback.onError(task.getException());
            }
        });
    }

    /**
     * Only delegates to BaseActivity's back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is built after the base setup has run.
        showLinkAccountDialog();
    }
}
