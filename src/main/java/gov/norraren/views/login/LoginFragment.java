/*
 * Runs a two-step sign-in form: the user ID is checked first, and only after that the password. A
 * click on the login button checks the current step's field, then either validates at once when
 * App.isUsingGMS is set, or hands off to SafetyDetectAppsCheckAPI.getMaliciousApps;
 * onPositiveButtonClicked takes the same username/password flag and resumes the matching
 * validation. postUserNameCheck ends the ID step: it clears checkUserName, reveals the password
 * field, and when given an image path and phrase also shows the phrase and flips the loaded image
 * into view. Password validation first runs showProgressDialog's flip and then passes nextAction,
 * ID and password to AuthenticationController.validate. The static loginFailMessage carries an
 * error text over to any later instance.
 */
package gov.norraren.views.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.VolleySingleton;
import gov.norraren.gcm.MyTracker;
import gov.norraren.utils.OnDialogButtonClickListener;
import gov.norraren.utils.SafetyDetectAppsCheckAPI;
import gov.norraren.widget.FlipAnimator;

import java.util.Objects;

public class LoginFragment extends Fragment implements
        OnDialogButtonClickListener {
    
    /**
     * True while the form is in the user-ID step; postUserNameCheck sets it to false, and from
     * then on the login button submits the password. No shown code sets it back to true.
     */
    public boolean checkUserName = true;
    public TextView textViewError_message = null, textViewForgotLink = null, textViewFirstTime = null, textViewPhase = null, textViewWarning = null;
    
    /**
     * 控件變數
     */
    public LinearLayout loginFullLayout = null, linearLayoutLoginInput = null, login_bottom;
    public AppCompatEditText textViewPassword = null, textViewUserID = null;
    // - flip animation
    public RelativeLayout imageLayout = null;
    public ImageView imageViewFlip = null;
    public ImageView imageViewOriginal = null;
    public ProgressBar progressBarLogin = null;
    public Button LoginBtn = null;
    // ~
    public LoginFragment loginFragment = this;
    /**
     * Static, so the text outlives this fragment and its activity; onCreateView shows it when it
     * is non-null, and both the back button and the login button clear it.
     */
    public static String loginFailMessage;

    private void validatePassword() {
        // requireNonNull throws if the fragment has no arguments; LoginActivity always sets them,
        // with -1 when the intent gave no next action.
        int nextAction = Objects.requireNonNull(this.getArguments()).getInt("nextAction");
        showProgressDialog();
        // The user ID is trimmed but the password is sent exactly as typed, so spaces around a
        // password are kept.
        AuthenticationController.validate(requireActivity(), nextAction, Objects.requireNonNull(textViewUserID.getText()).toString().trim(), Objects.requireNonNull(textViewPassword.getText()).toString());
    }

    private void validateUsername(){
        // The ID field, button, links and input block are locked or hidden while the check runs.
        // postUserNameCheck shows the links and input block again, and the button only comes back
        // when the password watcher sees text.
        textViewUserID.setEnabled(false);
        progressBarLogin.setVisibility(View.VISIBLE);
        textViewForgotLink.setVisibility(View.INVISIBLE);
        textViewFirstTime.setVisibility(View.INVISIBLE);
        LoginBtn.setEnabled(false);
        linearLayoutLoginInput.setVisibility(View.INVISIBLE);
        AuthenticationController.validateUserName(requireActivity(), loginFragment, Objects.requireNonNull(textViewUserID.getText()).toString().trim());
    }

    //  Forget user id or password link click event/method
    private void forgotPass() {
        // Opens the page in whatever app handles ACTION_VIEW for this URI; startActivity throws
        // ActivityNotFoundException if none is installed.
        String url = "https://secure.portal.example/employer/employer/forgot";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    // Cancel async thread when activity died
    public void onStop() {
        super.onStop();
        // onStop also runs when the user only switches away from the screen, so a pending check is
        // cancelled in that case as well.
        AuthenticationController.cancel();
    }

    //  First Time link click event/method
    private void firstTime() {
        String url = "https://secure.portal.example/employer/employer/accountactivation";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public View onCreateView(@NonNull
                             LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        
        /**find view existing***********/
        textViewPassword = rootView.findViewById(R.id.editTextPassword);
        // The password field starts disabled and GONE, so the first step shows only the ID;
        // postUserNameCheck enables and shows it.
        textViewPassword.setEnabled(false);
        textViewPassword.setVisibility(View.GONE);
        LoginBtn = rootView.findViewById(R.id.buttonLogin);
        
        imageLayout = rootView.findViewById(R.id.loginImageLayout);
        // get flip image view reference
        imageViewFlip = rootView.findViewById(R.id.loginImage);
        // get original image view reference
        imageViewOriginal = rootView.findViewById(R.id.loginImage2);
        textViewUserID = rootView.findViewById(R.id.editTextUserId);
        // Starts disabled; the text watchers enable it once the field being edited holds text.
        LoginBtn.setEnabled(false);
        progressBarLogin = rootView.findViewById(R.id.ProgressBarLogin);


        loginFullLayout = rootView.findViewById(R.id.loginFullLayout);
        textViewWarning = rootView.findViewById(R.id.textViewWarning);
        textViewPhase = rootView.findViewById(R.id.textViewPhase);
        // The phrase stays hidden until postUserNameCheck receives a non-empty phrase.
        textViewPhase.setVisibility(View.INVISIBLE);
        linearLayoutLoginInput = rootView.findViewById(R.id.linearLayoutLoginInput);
        textViewForgotLink = rootView.findViewById(R.id.forgotLink);
        textViewFirstTime = rootView.findViewById(R.id.firstTime);
        textViewError_message = rootView.findViewById(R.id.error_message);
        // show the message of a previous failed login
        if (loginFailMessage != null) {
            textViewError_message.setText(loginFailMessage);
            textViewError_message.setVisibility(View.VISIBLE);
        }

        textViewUserID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers write the same button, so whichever field was edited last decides
                // its state: for example, clearing the password disables the button even when the
                // ID is filled in.
                if (s.length() > 0) {
                    getLoginBtn().setEnabled(true);
                    getLoginBtn().setTextColor(Color.WHITE);
                } else {
                    getLoginBtn().setEnabled(false);
                    // The dim colour marks the disabled state; the enabled state uses white.
                    getLoginBtn().setTextColor(Color.parseColor("#ff9791"));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    getLoginBtn().setEnabled(true);
                    getLoginBtn().setTextColor(Color.WHITE);
                } else {
                    getLoginBtn().setEnabled(false);
                    getLoginBtn().setTextColor(Color.parseColor("#ff9791"));

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Leaving by this button clears the stored failure text, so the next login screen opens
        // without it; requireActivity throws IllegalStateException when the fragment is detached,
        // which the empty catch swallows.
        Button backLogin = rootView.findViewById(R.id.buttonLoginBack);
        backLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    loginFailMessage = null;
                    requireActivity().finish();
                } catch (Exception ignored) {
                }
            }
        });

        LoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hide soft keyboard in Activity
                ((LoginActivity) requireActivity()).hideSoftKeyboard();
                // The old failure text is cleared both in the static field and on screen before a
                // new attempt starts.
                loginFailMessage = null;
                getTextViewErrorMessage().setText("");
                getTextViewErrorMessage().setVisibility(View.GONE);


                FragmentActivity activity;
                LoginFragment fragment;
                boolean isUsername;

                if (isCheckUserName()) {
                    // An empty field ends the click with nothing done; this covers clicks that
                    // arrive while the button is still enabled from the other field's watcher.
                    if (Objects.requireNonNull(getTextViewUserID().getText()).length() == 0) return;
                    // With App.isUsingGMS set, the ID check starts at once, with no app scan
                    // first.
                    if (App.isUsingGMS) {
                        callValidateUsername();
                        return;
                    }
                    activity = requireActivity();
                    fragment = getLoginFragment();
                    isUsername = true;
                } else {
                    if (Objects.requireNonNull(getTextViewPassword().getText()).length() == 0) return;
                    if (App.isUsingGMS) {
                        callValidatePassword();
                        return;
                    }
                    activity = requireActivity();
                    fragment = getLoginFragment();
                    isUsername = false;
                }

                // The fragment implements OnDialogButtonClickListener, and isUsername matches the
                // flag that onPositiveButtonClicked uses to pick the validation it runs.
                SafetyDetectAppsCheckAPI.getMaliciousApps(activity, fragment, isUsername);
            }
        });

        textViewForgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Forget user ID or password link call method
                forgotPass();
            }
        });
        textViewFirstTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First Time link call method
                firstTime();
            }
        });


        /*
         * Hide the bottom layout and back button while the soft keyboard is shown
         * */
        login_bottom = rootView.findViewById(R.id.login_bottom);
        // The listener runs on every layout pass. For example, with a root view 2000 px tall and
        // this view shrunk to 1400 px, the 600 px gap counts as an open keyboard and the bottom
        // block, back button and error text are hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                         ViewTreeObserver.OnGlobalLayoutListener() {
                                                                             @Override
                                                                             public void onGlobalLayout() {
                                                                                 if (rootView.getRootView().getHeight() - rootView.getHeight() > 400) { // if more than 400 pixels, its probably a keyboard...
                                                                                     getLoginBottom().setVisibility(View.GONE);
                                                                                     backLogin.setVisibility(View.GONE);
                                                                                     getTextViewErrorMessage().setVisibility(View.GONE);
                                                                                 } else {
                                                                                     getLoginBottom().setVisibility(View.VISIBLE);
                                                                                     backLogin.setVisibility(View.VISIBLE);
                                                                                     // The error text is shown again only if it holds
                                                                                     // text, so an empty message never reappears as a
                                                                                     // blank row.
                                                                                     if (getTextViewErrorMessage().getText().length() > 0)
                                                                                         getTextViewErrorMessage().setVisibility(View.VISIBLE);
                                                                                 }
                                                                             }
                                                                         });

        View scroller = rootView.findViewById(R.id.scrollViewLogin);
        scroller.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere on the scroller hides the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // hide soft keyboard in Activity
                    ((LoginActivity) requireActivity()).hideSoftKeyboard();
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });

        // Sends "LOGIN" through MyTracker each time the view is created, which includes every
        // re-creation of the view.
        MyTracker.sendTacker("LOGIN");

        return rootView;
    }

    private AppCompatEditText getTextViewUserID() {
        return textViewUserID;
    }

    private void callValidateUsername(){
        validateUsername();
    }

    private LoginFragment getLoginFragment() {
        return loginFragment;
    }

    private void callValidatePassword() {
        validatePassword();
    }

    private AppCompatEditText getTextViewPassword(){
        return textViewPassword;
    }

    private Button getLoginBtn() {
        return LoginBtn;
    }

    private TextView getTextViewErrorMessage() {
        return textViewError_message;
    }

    private LinearLayout getLoginBottom() {
        return login_bottom;
    }

    private ProgressBar getProgressBarLogin() {
        return progressBarLogin;
    }

    private TextView getTextViewPhase() {
        return textViewPhase;
    }

    private TextView getTextViewForgotLink() {
        return textViewForgotLink;
    }

    private TextView getTextViewFirstTime() {
        return textViewFirstTime;
    }

    private TextView getTextViewWarning() {
        return textViewWarning;
    }

    private LinearLayout getLinearLayoutLoginInput() {
        return linearLayoutLoginInput;
    }

    private ImageView getImageViewFlip() {
        return imageViewFlip;
    }

    private boolean isCheckUserName() {
        return checkUserName;
    }

    /**
     * Returns the value just stored; the shown callers ignore it.
     */
    private boolean setCheckUserName(boolean check) {
        this.checkUserName = check;
        return check;
    }

    private RelativeLayout getImageLayout() {
        return imageLayout;
    }

    private LinearLayout getLoginFullLayout() {
        return loginFullLayout;
    }


    /**
     * No dialog is shown: it hides the keyboard and the phrase, flips the image layout, and once
     * the flip ends hides the inputs, shows the spinner and slides the image layout down. The
     * pivot is the centre of imageViewFlip.
     */
    public void showProgressDialog() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (requireActivity().getCurrentFocus() != null && inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // A failure to hide the keyboard is only logged, and the animation still runs.
            e.printStackTrace();
        }
        textViewPhase.setVisibility(View.INVISIBLE);

        // flip around the center of the image
        final FlipAnimator animator = new FlipAnimator(imageViewFlip, imageViewOriginal, imageViewFlip.getWidth() / 2, imageViewFlip.getHeight() / 2);

        // The flip direction depends on which image is showing: the animator is reversed when
        // imageViewFlip is GONE.
        if (imageViewFlip.getVisibility() == View.GONE) {
            // flip image back to original
            animator.reverse();
        }

        animator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getTextViewForgotLink().setVisibility(View.INVISIBLE);
                getTextViewFirstTime().setVisibility(View.INVISIBLE);
                getTextViewPassword().setVisibility(View.INVISIBLE);
                getTextViewUserID().setVisibility(View.INVISIBLE);
                getTextViewWarning().setVisibility(View.INVISIBLE);
                getLinearLayoutLoginInput().setVisibility(View.INVISIBLE);
                getLoginBottom().setVisibility(View.GONE);
                getProgressBarLogin().setVisibility(View.VISIBLE);

                //from top move to bottom
                //compute imageLayout move how many y pixel to center, first get current location (top) of imageLayout
                int[] imageLoc = new int[2];
                imageLayout.getLocationOnScreen(imageLoc);
                // Integer halving of the layout height minus the layout's top on screen; for
                // example, a height of 1800 and a top at y = 300 give finalY = 900 - 300 = 600,
                // and the layout is moved down by 600 px.
                float finalY = getLoginFullLayout().getHeight() / 2 - imageLoc[1];

                // animate() starts on the next frame with the default duration, so the spinner is
                // already visible while the layout slides.
                getImageLayout().animate().translationY(finalY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // start the animation
        imageLayout.startAnimation(animator);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the views have restored their saved text, so this clears a restored ID and
        // password; the empty ID then makes its watcher disable the button.
        if (textViewUserID != null)
            textViewUserID.setText("");
        if (textViewPassword != null)
            textViewPassword.setText("");
    }

    /**
     * Both arguments must be non-null, since length() is called on each. Views are touched
     * directly in the else branch, so the caller must be on the main thread.
     */
    public void postUserNameCheck(final String imagePath, final String phrase) {
        // show secret phase when username passed -> not empty
        if (imagePath.length() > 0 && phrase.length() > 0) {
            // new Handler() binds to the calling thread's Looper, and the posted UI change runs
            // after this method returns, so the image request below is started first.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getProgressBarLogin().setVisibility(View.GONE);
                    // The phrase text is label_secret_phrase followed directly by the phrase, with no
                    // separator added.
                    getTextViewPhase().setText(App.getResString(R.string.label_secret_phrase).concat(phrase));
                    getTextViewPhase().setVisibility(View.VISIBLE);

                    // From here the login button submits the password instead of the ID.
                    setCheckUserName(false);
                    getTextViewForgotLink().setVisibility(View.VISIBLE);
                    getTextViewFirstTime().setVisibility(View.VISIBLE);
                    getLoginBtn().setText(R.string.btn_login);
                    getTextViewPassword().setEnabled(true);
                    getTextViewPassword().setVisibility(View.VISIBLE);
                    getTextViewPassword().requestFocus();
                    getTextViewWarning().setVisibility(View.VISIBLE);
                    getLinearLayoutLoginInput().setVisibility(View.VISIBLE);
                }
            });

            // The two images are passed in the opposite order to showProgressDialog's animator,
            // with the same centre pivot.
            final FlipAnimator animator = new FlipAnimator(imageViewOriginal, imageViewFlip, imageViewFlip.getWidth() / 2, imageViewFlip.getHeight() / 2);

            // Volley can call onResponse first with a null bitmap when the image is not cached,
            // so the flip starts only on a real bitmap or on error.
            VolleySingleton.getInstance().getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // start animation even if there is no image
                    getImageLayout().startAnimation(animator);
                }
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    if (imageContainer.getBitmap() != null) {
                        // load image into imageview
                        getImageViewFlip().setImageBitmap(imageContainer.getBitmap());

                        // start animation only when image is loaded
                        getImageLayout().startAnimation(animator);
                    }
                }
            });

        } else {
            // With no image or no phrase, the password step opens without a phrase, warning text
            // or flip.
            getProgressBarLogin().setVisibility(View.INVISIBLE);
            setCheckUserName(false);
            getTextViewForgotLink().setVisibility(View.VISIBLE);
            getTextViewFirstTime().setVisibility(View.VISIBLE);
            getLinearLayoutLoginInput().setVisibility(View.VISIBLE);
            getLoginBtn().setText(R.string.btn_login);
            getTextViewPassword().setEnabled(true);
            getTextViewPassword().setVisibility(View.VISIBLE);
            getTextViewPassword().requestFocus();
        }

    }

    @Override
    public void onPositiveButtonClicked(boolean isUser) {
        // Resumes the validation chosen at click time once the dialog's positive button is
        // pressed; isUser is true for the ID step.
        if (isUser) {
            validateUsername();
        } else {
            validatePassword();
        }
    }

    /**
     * A negative answer does nothing, so the form stays as it was and the button can be pressed
     * again.
     */
    @Override
    public void onNegativeButtonClicked(boolean isUser) {

    }
}
