/*
 * Collects a recipe contribution on one screen with two tabs: ingredients, which are kept in an
 * in-memory list, and preparation steps, which are stored in the DatabaseHelper method-description
 * table and shown through drag-and-drop lists. Optional photo and video come from camera or
 * gallery intents whose results arrive in onActivityResult; images are copied into the app cache
 * and recompressed there. Pressing contribute runs validateContribution, which reloads the steps
 * from the table, checks the login (asking for one if needed) and runs the ingredient-mention
 * check. That check leads to buildContributionData and an upload job, and the job's callbacks
 * drive a progress dialog and finish the activity. The step table is shared state: it is emptied
 * on create, on confirmed exit, on success and when the preparation view type is changed. The
 * currentActivity field is cleared in finish so that late callbacks skip their UI work.
 */
package cc.seltavik.com.chefchili.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltavik.cc.eggs.R;

import cc.seltavik.com.chefchili.callbacks.IndexCallback;
import cc.seltavik.com.chefchili.callbacks.PairCallback;
import cc.seltavik.com.chefchili.callbacks.ProgressCallback;
import cc.seltavik.com.chefchili.dbConnection.DatabaseHelper;
import cc.seltavik.com.chefchili.dto.ContributionData;
import cc.seltavik.com.chefchili.dto.Ingredient;
import cc.seltavik.com.chefchili.dto.MethodDescription;
import cc.seltavik.com.chefchili.bitmap.BitmapSampler;
import cc.seltavik.com.chefchili.services.UploadContributionToFirebaseService;
import cc.seltavik.com.chefchili.utils.AnalyticsTracker;
import cc.seltavik.com.chefchili.utils.AppGate;
import cc.seltavik.com.chefchili.utils.AppUtils;
import cc.seltavik.com.chefchili.utils.MediaPathResolver;
import cc.seltavik.com.chefchili.utils.UserContributionSync;
import cc.seltavik.com.chefchili.utils.dragndroplist.DragNDropListView;
import cc.seltavik.com.chefchili.utils.dragndroplist.DragNDropStepAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Contribute activity.
 * 
 * */
public class ContributeActivity extends BaseActivity {

    /**
     * Extras of the launching intent; onCreate reads only "recipe_name" from them to prefill the
     * recipe name.
     */
    private Bundle intentExtras;

    /**
     * Prompt offering to wait or to continue in the background; it is built when the progress
     * dialog is cancelled while uploadInProgress is true.
     */
    private AlertDialog uploadDialog;
    /**
     * Created anew for each upload; its message carries the compression percent reported by
     * onProgress, and it is shown only once onComplete fires.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true by the onComplete callback and back to false by onError and onCancel; it decides
     * whether cancelling the progress dialog just dismisses it or opens uploadDialog.
     */
    private boolean uploadInProgress;
    /**
     * Set to this in onCreate and cleared in finish; upload, login and loader callbacks test it so
     * they do no UI work after the screen is gone.
     */
    private Activity currentActivity;

    //UI Components
    private LinearLayout ingredientsLayout;
    private  RelativeLayout methodLayout;
    private CardView selectVideoCard;
    private ImageView selectVideo, videoPlay;
    private EditText recipeName, cookingTime;
    /**
     * Auto-complete fields whose suggestion lists are opened and closed by the delayed focus
     * handlers wired in setupListeners.
     */
    private ExtendedAutoCompleteTextView servings,ingredientName,ingredientUnit,ingredientQuantity,
            ingredientActions,contributedIngredients,actionTime;
    private Button ingredientButton, preparationButton,addIngredientButton,addPreparationStepButton,
            contributeButton,continueButton,addOwnPreparationStepButton;
    private RelativeLayout underlineIngredient,underlinePreparation;
    private ListView ingredientsListView;
    /**
     * Both lists are fed by the same method-description cursor; loadPreparationSteps chooses which
     * one gets the new adapter.
     */
    private DragNDropListView smartStepsList,ownStepsList;
    private ImageView editViewButton;
    private LinearLayout preparationViewTypeLayout,smartEditLayout,ownEditLayout;
    private CardView smartSelectorCard,ownSelectorCard;
    private ImageView contributeImage;
    private EditText ownPreparationEdit;

    /**
     * mediaPath holds the path of the recompressed image in the cache, and an empty value means no
     * image; videoPath holds the resolved path of the chosen video and is passed to the upload
     * service as "videoInputPath".
     */
    private String mediaPath="", videoPath;
    /**
     * Preview bitmap from the camera result's "data" extra; when it is non-null,
     * compressAndSaveImage writes it instead of decoding the file. Gallery picks reset it to null.
     */
    private Bitmap thumbnailBitmap = null;

    /**
     * Created empty in onCreate; entries are added only through onAddIngredientClick, which
     * rejects duplicate names.
     */
    public List<Ingredient> ingredients;
    /**
     * Replaced with the table contents in validateContribution, and read after that by
     * checkIngredientsInContribution and buildContributionData.
     */
    private List<MethodDescription> preparationSteps;

    public IngredientAdapter ingredientAdapter;
    /**
     * Holds the list returned by getActions in onCreate and feeds the ingredientActions drop-down
     * in populatePreparationAdapters.
     */
    private ArrayList<String> unitNames = new ArrayList<>();

    /**
     * 0 shows the chooser between the two step editors, 1 the builder that assembles steps from
     * drop-downs, 2 the free-text editor; clearForm resets it to 0.
     */
    private int preparationViewType;
    /**
     * Path of a fresh empty .mp4 in the cache created when a video result arrives;
     * buildContributionData sends it as the video path, and clearForm empties it.
     */
    private String videoCapturePath;

    /**
     * File.createTempFile adds a unique part between the timestamped prefix and the ".mp4" suffix,
     * so two calls in the same millisecond still give different files. An IOException goes up to
     * the catch in onActivityResult.
     */
    private File createVideoFile() throws IOException {
        String imageFileName = "contribute_media_" + System.currentTimeMillis() + "_";

        return File.createTempFile(imageFileName, /*prefix */
                ".mp4", /*suffix */
                getMediaCacheDir()/*directory */
        );
    }
    /**
     * On Marshmallow or later, if any of storage read, storage write or camera is missing, all
     * three are requested with code 3257, and onRequestPermissionsResult opens the video dialog
     * only when every one is granted. Otherwise the dialog opens at once.
     */
    private void requestVideoPermissions(View v) {
        if ((AppUtils.isMarshmallowOrLater()
                && (!AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !AppUtils.hasPermission(this, Manifest.permission.CAMERA)))) {
            if (AppUtils.isMarshmallowOrLater()&&(!AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)||!AppUtils.hasPermission(this, Manifest.permission.CAMERA))) {
                ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                        3257);
            }
        } else {
            showVideoPickerDialog();
        }
    }
    /**
     * The button is disabled before validation and a main-thread Handler re-enables it 4000 ms
     * later, whatever the outcome, so repeated taps within that window start no second submission;
     * any exception thrown during validation is printed and the form is left as it is.
     */
    private void onContributeClick(View v) {
        contributeButton.setEnabled(false);
        new Handler().postDelayed(() -> enableContributeButton(), 4000);
        try {
            validateContribution();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Accepts an optional leading minus followed by one or more characters in '0'..'9', because
     * '/' and ':' are the code points just below and above the digits. For example "-12" is true,
     * while "-", "", "1.5" and null are false. The range is not checked, so "99999999999" is true
     * and the Integer.parseInt calls that follow then throw NumberFormatException.
     */
    public static boolean isInteger(String str) {
        if (str == null) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-') {
            if (length == 1) {
                return false;
            }
            i = 1;
        }
        for (; i < length; i++) {
            char c = str.charAt(i);
            if (c <= '/' || c >= ':') {
                return false;
            }
        }
        return true;
    }


    /**
     * Positive action of the change-view dialog. It empties the step table, then reloads both
     * lists so they show the now empty cursor, and clears the step inputs and the video. It then
     * goes back to the chooser through updateStepsView. Ingredients, recipe fields and the image
     * stay as they are.
     */
    private void clearForm(DialogInterface dialogInterface, int which) {
        DatabaseHelper.getInstance(this).clearMethodDescriptions();
        preparationSteps = new ArrayList<>();
        loadPreparationSteps(true);
        loadPreparationSteps(false);
        ownPreparationEdit.setText("");
        contributedIngredients.setText("");
        ingredientActions.setText("");
        actionTime.setText("");
        videoCapturePath = "";
        videoPath = null;
        // Clearing with resource 0 before setting the placeholder drawable drops the video
        // thumbnail bitmap the view was showing.
        selectVideo.destroyDrawingCache();
        selectVideo.setImageResource(0);
        selectVideo.setImageResource(R.drawable.solid_plain_header_color);
        preparationViewType = 0;
        updateStepsView();
        dialogInterface.dismiss();
    }

    /**
     * Runs setServingsDropDown 100 ms after the focus change, through a Handler on the thread that
     * delivers focus events, which is the main thread.
     */
    private void delayServingsDropDown(View view, boolean focus) {
        // Servings view focus, Drop down
        Handler handler = new Handler();
        handler.postDelayed(() -> setServingsDropDown(focus), 100);
    }

    /**
     * Same deferral as for servings: the ingredient-name suggestions open or close 100 ms after
     * the focus change.
     */
    private void delayIngredientNameDropDown(View view, boolean focus) {
        Handler handler = new Handler();
        handler.postDelayed(() -> setIngredientNameDropDown(focus), 100);

    }

    private void enableContributeButton(){
        contributeButton.setEnabled(true);
    }

    /**
     * Defers opening or closing the unit suggestions by 100 ms after the field gains or loses
     * focus.
     */
    private void delayIngredientUnitDropDown(View view, boolean focus) {
        // Ingredient unit focus, Drop down
        Handler handler = new Handler();
        handler.postDelayed(() -> setIngredientUnitDropDown(focus), 100);
    }

    /**
     * The suggestions here are the fixed servings values "2", "4", "6" and "8" set in onCreate.
     */
    private void  setServingsDropDown(boolean focus) {
        if (focus) {
            servings.showDropDown();
        } else {
            servings.dismissDropDown();
        }
    }

    /**
     * Reads the field text rather than the adapter item at position. If the chosen unit equals the
     * "as required" string, ignoring case, the quantity becomes "0" so the non-empty quantity test
     * in onAddIngredientClick passes without typing a number.
     */
    private void onIngredientUnitSelected(AdapterView<?> parent, View view, int position, long id) {
        String unitValue = ingredientUnit.getText().toString().trim();
        if (unitValue.equalsIgnoreCase(getString(R.string.as_required_unit))) {
            ingredientQuantity.setText("0");
        }
    }

    /**
     * Opens the suggestions built by LoadIngredientNamesTask; before that task finishes the field
     * has no adapter to show.
     */
    private void setIngredientNameDropDown(boolean focus) {
        if (focus) {
            ingredientName.showDropDown();
        } else {
            ingredientName.dismissDropDown();
        }
    }

    /**
     * This field waits 200 ms instead of the 100 ms used by the others before its suggestions open
     * or close.
     */
    private void delayIngredientsDropDown(View view, boolean focus) {
        Handler handler = new Handler();
        handler.postDelayed(() -> setIngredientsDropDown(focus), 200);

    }

    /**
     * The unit suggestions come from the adapter that showIngredientEntry rebuilds from the
     * database units.
     */
    private void setIngredientUnitDropDown(boolean focus) {
        if (focus) {
            ingredientUnit.showDropDown();
        } else {
            ingredientUnit.dismissDropDown();
        }
    }

    /**
     * Defers opening or closing the action suggestions by 100 ms after the focus change.
     */
    private void delayActionsDropDown(View view, boolean focus) {
        // Ingredient action focus, Drop down
        Handler handler = new Handler();
        handler.postDelayed(() -> setActionsDropDown(focus), 100);
    }

    /**
     * Any exception from showing or dismissing is printed and the focus change goes on.
     */
    private void setIngredientsDropDown(boolean focus) {
        try {
            if (focus) {
                contributedIngredients.showDropDown();
            } else {
                contributedIngredients.dismissDropDown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defers opening or closing the action-time suggestions by 100 ms after the focus change.
     */
    private void delayActionTimeDropDown(View view, boolean focus) {
        // Action time drop down
        Handler handler = new Handler();
        handler.postDelayed(() -> setActionTimeDropDown(focus), 100);
    }

    /**
     * Suggestions are the action names that populatePreparationAdapters took from unitNames.
     */
    private void setActionsDropDown(boolean focus) {
        if (focus) {
            ingredientActions.showDropDown();
        } else {
            ingredientActions.dismissDropDown();
        }
    }

    /**
     * "Contribute" choice of the missing-ingredients dialog; it submits the unchanged data even
     * though some ingredients are not mentioned in any step.
     */
    private void onMissingIngredientsConfirmed(DialogInterface dialog, int which) {
        submitContribution();
    }
    /**
     * Suggestions are the action_time_array resource entries set by populatePreparationAdapters.
     */
    private void setActionTimeDropDown(boolean focus) {
        if (focus) {
            actionTime.showDropDown();
        } else {
            actionTime.dismissDropDown();
        }
    }
    /**
     * Empties the shared step table before leaving so the next visit starts without these steps.
     * Calling super skips the unsaved-data check in this class's onBackPressed.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        DatabaseHelper.getInstance(this).clearMethodDescriptions();
        super.onBackPressed();
    }

    /**
     * Switches to the ingredients tab: continue is shown instead of contribute and the step views
     * are hidden. The unit adapter is rebuilt from DatabaseHelper.getUnits on each call.
     */
    private void showIngredientEntry() {
        continueButton.setVisibility(View.VISIBLE);
        contributeButton.setVisibility(View.GONE);
        ingredientName.requestFocus();
        ingredientsLayout.setVisibility(View.VISIBLE);
        methodLayout.setVisibility(View.GONE);
        underlineIngredient.setVisibility(View.VISIBLE);
        underlinePreparation.setVisibility(View.INVISIBLE);
        editViewButton.setVisibility(View.GONE);
        List<String> units = DatabaseHelper.getInstance(this).getUnits();

        ArrayAdapter<Object> ingredientUnitAdapter = new ArrayAdapter<Object>(this,
                R.layout.one_item_unit, units.toArray());
        ingredientUnit.setAdapter(ingredientUnitAdapter);
    }

    /**
     * Builds the three drop-downs of the step builder: ingredient names from the current list,
     * actions from unitNames and times from resources. It runs each time view type 1 is shown, so
     * ingredients added since then appear.
     */
    private void populatePreparationAdapters() {
        contributedIngredients.requestFocus();
        if (ingredients != null) {
            List<String> ingredientNames = new ArrayList<>();
            for (Ingredient ingredient : ingredients) {
                ingredientNames.add(ingredient.getName());
            }

            ArrayAdapter<Object> ingredientUnitAdapter = new ArrayAdapter<Object>(this,
                    R.layout.one_item_ingredient_add, ingredientNames.toArray());
            contributedIngredients.setAdapter(ingredientUnitAdapter);
        }
        if (unitNames != null) {
            ArrayAdapter<Object> methodDescriptionAdapter = new ArrayAdapter<Object>(this,
                    R.layout.one_item_ingredient_add, unitNames.toArray());
            ingredientActions.setAdapter(methodDescriptionAdapter);
        }
        String[] actionTimes = getResources().getStringArray(R.array.action_time_array);
        if (actionTimes != null) {
            ArrayAdapter<Object> actionTimeAdapter = new ArrayAdapter<Object>(this,
                    R.layout.one_item_ingredient_add, actionTimes);
            actionTime.setAdapter(actionTimeAdapter);
        }


    }

    /**
     * Opens the preparation tab only when at least one ingredient exists; otherwise it only shows
     * a toast. Within the tab, type 0 shows the chooser and keeps contribute disabled, while types
     * 1 and 2 show their editor, the edit button and the video card, and enable contribute.
     */
    private void updateStepsView() {
        // Show the preparation view for the selected view type.
        if (ingredients != null && ingredients.size() > 0) {
            underlineIngredient.setVisibility(View.INVISIBLE);
            underlinePreparation.setVisibility(View.VISIBLE);
            ingredientsLayout.setVisibility(View.GONE);
            methodLayout.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            contributeButton.setVisibility(View.VISIBLE);
            AppUtils.hideKeyboard(this);
            if (preparationViewType == 0) {
                preparationViewTypeLayout.setVisibility(View.VISIBLE);
                smartEditLayout.setVisibility(View.GONE);
                ownEditLayout.setVisibility(View.GONE);
                editViewButton.setVisibility(View.GONE);
                selectVideoCard.setVisibility(View.GONE);
                contributeButton.setEnabled(false);
            } else if (preparationViewType == 1) {
                preparationViewTypeLayout.setVisibility(View.GONE);
                smartEditLayout.setVisibility(View.VISIBLE);
                ownEditLayout.setVisibility(View.GONE);
                editViewButton.setVisibility(View.VISIBLE);
                contributeButton.setEnabled(true);
                selectVideoCard.setVisibility(View.VISIBLE);
                populatePreparationAdapters();
            } else if (preparationViewType == 2) {
                preparationViewTypeLayout.setVisibility(View.GONE);
                smartEditLayout.setVisibility(View.GONE);
                ownEditLayout.setVisibility(View.VISIBLE);
                editViewButton.setVisibility(View.VISIBLE);
                ownPreparationEdit.requestFocus();
                selectVideoCard.setVisibility(View.VISIBLE);
                contributeButton.setEnabled(true);
            }
        } else {
            AppUtils.showToastResource(this, R.string.add_atleast_one_ingredient_msg);
        }
    }
    /**
     * Option indexes follow the item order of showPhotoPickerDialog. 0 starts the camera with
     * request 224, and only when some activity resolves the intent; 1 opens a chooser for images
     * with request 532; 2 closes the dialog. Results come back in onActivityResult.
     */
    private void onPhotoOptionSelected(DialogInterface dialogInterface, int option) {
        switch (option) {
            case 0:
                // Code for the "Take Photo" option
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(cameraIntent, 224);
                }
                break;
            case 1:
                Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                choosePictureIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(choosePictureIntent
                        , getString(R.string.select_file_msg)), 532);
                break;
            case 2:
                dialogInterface.dismiss();
                break;
        }
    }

    /**
     * Uses currentActivity because it is called from upload callbacks. It empties the step table,
     * reports success, updates the review counter and closes the screen.
     */
    private void onContributionSuccess() {
        DatabaseHelper.getInstance(currentActivity).clearMethodDescriptions();
        AppUtils.showToastResource(currentActivity, R.string.your_contribution_has_been_made_successfully);
        updateReviewCounter();
        finish();
    }

    /**
     * Item order here fixes the option indexes handled in onPhotoOptionSelected.
     */
    private void showPhotoPickerDialog() {
        CharSequence[] items = {getString(R.string.take_photo),
                getString(R.string.choose_photo_from_library), getString(R.string.cancel_title_case)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.add_photo_msg);
        alertDialog.setItems(items, (dialogInterface, option) -> onPhotoOptionSelected(dialogInterface, option));
        alertDialog.show();
    }

    private void onVideoOptionSelected(DialogInterface dialogInterface, int option) {
        switch (option) {
            case 0:
                Intent videoPickerIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (videoPickerIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(videoPickerIntent, 225);
                }
                break;
            case 1:
                Intent selectVideoIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                selectVideoIntent.setType("video/*");
                startActivityForResult(Intent.createChooser(selectVideoIntent
                        , getString(R.string.select_file_msg)),
                        533);
                break;
            case 2:
                dialogInterface.dismiss();
                break;
        }
    }

    /**
     * Item order here fixes the option indexes handled in onVideoOptionSelected.
     */
    private void showVideoPickerDialog() {
        CharSequence[] items = {getString(R.string.capture_video),
                getString(R.string.choose_video_from_library), getString(R.string.cancel_title_case)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.add_video_msg);
        alertDialog.setItems(items, (dialogInterface, option) -> onVideoOptionSelected(dialogInterface, option));
        alertDialog.show();
    }

    /**
     * Needs non-empty trimmed name, quantity and unit, and refuses a name already present ignoring
     * case, so "salt " after "Salt" shows the duplicate toast. The new Ingredient gets the trimmed
     * values and zero or empty values for its other fields.
     */
    private void onAddIngredientClick(View view) {
        if (!ingredientName.getText().toString().trim().equalsIgnoreCase("")
                && !ingredientQuantity.getText().toString().trim().equalsIgnoreCase("")
                && !ingredientUnit.getText().toString().trim().equalsIgnoreCase("")) {
            if (!containsIngredient(ingredients, ingredientName.getText().toString().trim())) {
                Ingredient ingredient = new Ingredient(0,
                        ingredientName.getText().toString().trim(), "",
                        ingredientQuantity.getText().toString().trim(),
                        ingredientUnit.getText().toString().trim(), null, 0, 0.0F);
                ingredients.add(ingredient);
                // The adapter is created when the first ingredient arrives and only notified for
                // the later ones.
                if (ingredients.size() == 1) {
                    ingredientAdapter = new IngredientAdapter(this, ingredients);
                    ingredientsListView.setAdapter(ingredientAdapter);
                } else {
                    ingredientAdapter.notifyDataSetChanged();
                }
                ingredientName.setText("");
                ingredientQuantity.setText("");
                ingredientUnit.setText("");
                ingredientName.requestFocus();
            } else {
                AppUtils.showToastResource(this, R.string.can_t_add_duplicate_ingredients);
            }


        } else {
            AppUtils.showToastResource(this, R.string.enter_all_ingredient_values);
        }
        // Runs after every attempt, successful or not, and keeps continue visible whenever at
        // least one ingredient exists.
        if (ingredients != null && ingredients.size() > 0) {
            continueButton.setVisibility(View.VISIBLE);
            contributeButton.setVisibility(View.GONE);
        }
    }
    /**
     * Called last in onCreate, after every view is found and the lists exist, because the handlers
     * use both.
     */
    private void setupListeners() {
        addIngredientButton.setOnClickListener(view->onAddIngredientClick(view));
        // Method view, "+" button click.
        addPreparationStepButton.setOnClickListener(view->onAddPreparationStepClick(view));
        addOwnPreparationStepButton.setOnClickListener(view->onAddOwnPreparationStepClick(view));
        ingredientButton.setOnClickListener(view->onSmartPreparationClick(view));
        // Preparation view
        preparationButton.setOnClickListener(view->onPreparationButtonClick(view));

        continueButton.setOnClickListener(view->onContinueClick(view));

        smartSelectorCard.setOnClickListener(view->onSmartViewSelected(view));

        ownSelectorCard.setOnClickListener(view->onOwnViewSelected(view));
        editViewButton.setOnClickListener(view->onEditViewClick(view));

        // A tap on the image goes through the permission check first, and the picker opens only
        // when all three permissions are held.
        contributeImage.setOnClickListener(view->requestPhotoPermissions(view));

        // The video card and the play icon both forward a click to selectVideo, which runs
        // requestVideoPermissions.
        selectVideoCard.setOnClickListener(view->onSelectVideoClick(view));

        videoPlay.setOnClickListener(view->onPlayVideoClick(view));
        selectVideo.setOnClickListener(view->requestVideoPermissions(view));

        contributeButton.setOnClickListener(view->onContributeClick(view));

        //Servings view focus, Drop down
        servings.setOnFocusChangeListener((view, hasFocus) -> delayServingsDropDown(view, hasFocus));


        // Ingredient name focus, Drop down
        ingredientName.setOnFocusChangeListener((view, hasFocus) -> delayIngredientNameDropDown(view, hasFocus));


        // Ingredient unit focus, Drop down
        ingredientUnit.setOnFocusChangeListener((view, hasFocus) -> delayIngredientUnitDropDown(view, hasFocus));
        ingredientUnit.setOnItemClickListener((parent, view, position, id) -> onIngredientUnitSelected(parent, view, position, id));


        // Ingredient contributed focus, Drop down
        contributedIngredients.setOnFocusChangeListener((view, hasFocus) -> delayIngredientsDropDown(view, hasFocus));

        // Ingredient action focus, Drop down
        ingredientActions.setOnFocusChangeListener((view, hasFocus) -> delayActionsDropDown(view, hasFocus));


        // Action time drop down
        actionTime.setOnFocusChangeListener((view, hasFocus) -> delayActionTimeDropDown(view, hasFocus));

    }
    /**
     * Reads only the image bounds first, then decodes with a sample size of min(photoW / targetW,
     * photoH / targetH) in integer division. For example, a 600x800 photo in a 150x150 view gives
     * min(4, 5) = 4. While the view is unmeasured (both sizes 0) the factor stays 1, and
     * BitmapFactory treats a factor of 0 as 1. The shown bitmap is then rescaled to 100x100.
     */
    private void loadThumbnail(String imageInputPath) {
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageInputPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imageInputPath, bmOptions);
        File f = new File(imageInputPath);
        // The bitmap is set only if the file exists; an OutOfMemoryError while scaling is caught
        // and leaves the old image.
        if (f.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins action, ingredient and, when given, the contribute_method_step_part text and the time.
     * For example "Chop", "Onion" and "5 min" give "Chop Onion  <part> 5 min" before replaceAll
     * turns the double space into one. An insert id of 0 or less is reported with the
     * already-added toast.
     */
    private void onAddPreparationStepClick(View view) {
        if (!contributedIngredients.getText().toString().trim().equalsIgnoreCase("")
                && !ingredientActions.getText().toString().trim().equalsIgnoreCase("")) {
            String preparationSTep = ingredientActions.getText().toString().trim() + " " +
                    contributedIngredients.getText().toString().trim() + " " +
                    (!actionTime.getText().toString().trim().equalsIgnoreCase("") ?
                            " " + getString(R.string.contribute_method_step_part) + " " + actionTime.getText().toString().trim()
                            : "");
            long id = DatabaseHelper.getInstance(this)
                    .insertMethodDescription(preparationSTep.replaceAll("  ", " ").trim());
            if (id > 0) {
                loadPreparationSteps(true);
                contributedIngredients.setText("");
                ingredientActions.setText("");
                actionTime.setText("");
                contributedIngredients.requestFocus();
            } else {
                AppUtils.showToastResource(this, R.string.already_added);
            }
        } else {
            AppUtils.showToastResource(this, R.string.enter_all_preparation_step_values);
        }
    }

    /**
     * A null path does nothing. The thumbnail from AppUtils is scaled to 100 high by 120 wide,
     * because scaleBitmap takes the height first, and any exception is only printed.
     */
    private void loadVideoThumbnail(String videoInputPath) {
        if (videoInputPath != null) {
            try {
                Bitmap bitmap = AppUtils.getVideoThumbnail(this, videoInputPath);
                if (bitmap != null) {
                    selectVideo.destroyDrawingCache();
                    selectVideo.setImageResource(0);
                    selectVideo.setImageBitmap(scaleBitmap(bitmap, 100, 120));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Creates the empty cache file that the camera result is written into. The name has a
     * timestamp prefix, a unique middle part and the ".jpg" suffix.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "contribute_media_" + System.currentTimeMillis() + "_";

        return File.createTempFile(imageFileName, /*prefix */
                ".jpg", /*suffix */
                getMediaCacheDir()/*directory */
        );
    }

    /**
     * Inserts the trimmed free text as one step in the same table the builder uses, then reloads
     * the free-text list. A non-positive id means the insert was refused and the text stays in the
     * field.
     */
    private void onAddOwnPreparationStepClick(View view) {
        if (ownPreparationEdit.getText().toString().trim().length() > 0) {
            long id = DatabaseHelper.getInstance(this)
                    .insertMethodDescription(ownPreparationEdit.getText().toString().trim().replaceAll("  ", " ").trim());
            if (id > 0) {
                loadPreparationSteps(false);
                ownPreparationEdit.setText("");
                ownPreparationEdit.requestFocus();
            } else {
                AppUtils.showToastResource(this, R.string.already_added);
            }
        } else {
            AppUtils.showToastResource(this, R.string.enter_the_method_recipe_contribution_msg);
        }
    }

    /**
     * The stored counter defaults to -1, which marks the first contribution. A review is requested
     * then, and after that whenever the count reaches 4, when it is reset to 0. Stored values run
     * 1, 2, 3, 0, 1, and so on, so requests fall on contributions 1, 4, 8, 12 and so on.
     */
    private void updateReviewCounter() {
        // Generate Google play review
        int isNewContribute = 0;
        int contributeCount = getPreferences(this).getInt("sp_inapp_review_contribute_counter", -1);
        if (contributeCount == -1) {
            isNewContribute = 1;
            contributeCount = 0;
        }
        contributeCount++;
        if (isNewContribute == 1 || contributeCount == 4) {
            if (isNewContribute != 1) {
                contributeCount = 0;
            }
            requestInAppReview(this, "New contribute");

        }
        getEditor(this).putInt("sp_inapp_review_contribute_counter", contributeCount).apply();
    }

    /**
     * Counts the ingredients whose trimmed name, lowercased, is a substring of at least one
     * lowercased step. For example, with "Egg" and "Salt" and the single step "Beat eggs", only
     * "Egg" matches, so the dialog reports 1 missing. Requires preparationSteps loaded by
     * validateContribution and a non-null ingredients list.
     */
    private void checkIngredientsInContribution() {
        // Check all the ingredients added or not.
        int ingredientInPreparationCount = 0;
        boolean ingredientFound = false;
        if (ingredients != null && ingredients.size() > 0) {
            for (Ingredient ingredient : ingredients) {
                for (MethodDescription methodDescription : preparationSteps) {
                    if (methodDescription.getDescription().toLowerCase().contains(ingredient.getName().trim().toLowerCase())) {
                        ingredientFound = true;
                        break;
                    }
                }
                if (ingredientFound) {
                    ingredientInPreparationCount++;
                    ingredientFound = false;
                }
            }
        }
        // When every ingredient is found the contribution is submitted at once; otherwise the user
        // chooses between contributing anyway and going back to edit.
        if (ingredientInPreparationCount == ingredients.size()) {
            submitContribution();
        } else {
            int ingredientNotFoundCount = ingredients.size() - ingredientInPreparationCount;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(ingredientNotFoundCount + " " + getString(R.string.ingredient_missing_in_contribution1))
                    .setPositiveButton(R.string.contribute_button_text, (dialog, which) -> onMissingIngredientsConfirmed(dialog, which))
                    .setNegativeButton(R.string.add_text_button_personalize, (dialog, which) -> dialog.dismiss()).show();
        }
    }
    /**
     * Bound to ingredientButton and returns to the ingredients tab.
     */
    private void onSmartPreparationClick(View view) {
        showIngredientEntry();
    }

    /**
     * The preparation tab button goes through updateStepsView, which refuses to switch while there
     * are no ingredients.
     */
    private void onPreparationButtonClick(View view) {
        updateStepsView();
    }

    /**
     * The continue button uses the same path as the preparation tab, so it opens the step view
     * only when ingredients exist.
     */
    private void onContinueClick(View view) {
        updateStepsView();
    }

    /**
     * Chooses the drop-down step builder and redraws the tab for it.
     */
    private void onSmartViewSelected(View view) {
        preparationViewType = 1;
        updateStepsView();
    }

    /**
     * Chooses the free-text step editor and redraws the tab for it.
     */
    private void onOwnViewSelected(View view) {
        preparationViewType = 2;
        updateStepsView();
    }
    /**
     * Runs only after validation and the ingredient check, which fill preparationSteps and
     * ingredients.
     */
    private void submitContribution() {
        ContributionData data = buildContributionData();
        uploadContribution(data);
    }
    /**
     * Greys out contribute and disables the media views so nothing changes during the upload. The
     * progress dialog is prepared here but stays hidden until onComplete shows it.
     */
    private void uploadContribution(ContributionData data) {
        contributeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        contributeButton.setEnabled(false);
        contributeImage.setEnabled(false);
        selectVideo.setEnabled(false);
        ArrayList<ContributionData> dataList = new ArrayList<>();
        dataList.add(data);

        // Reset before enqueueing so that cancelling before onComplete arrives just dismisses the
        // dialog.
        uploadInProgress = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.video_compressing) + " 0%");
        progressDialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog, since touches outside it do not. While uploadInProgress
        // is true, the user then picks between waiting and leaving the upload to run on its own.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (uploadInProgress){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);
                    alertDialogBuilder.setMessage(getString(R.string.video_upload_in_progress_msg))
                            .setPositiveButton(R.string.upload_wait,
                                    (dialog1, which) -> showProgress(dialog1, which))
                            .setNegativeButton(R.string.upload_background,
                                    (dialog1, which) -> continueInBackground(dialog1, which));
                    alertDialogBuilder.setCancelable(false);
                    uploadDialog = alertDialogBuilder.create();
                    uploadDialog.show();
                }else {
                    progressDialog.dismiss();
                }

            }

            // Closes the prompt, tells the user the upload goes on, then runs the success path,
            // which finishes the activity while the upload job continues.
            private void continueInBackground(DialogInterface dialog1, int which) {
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                    AppUtils.showToastResource(currentActivity, R.string.video_upload_in_progress_behavior_msg);
                }
                onContributionSuccess();
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
            }

            // "Wait" choice: shows the cancelled progress dialog again.
            private void showProgress(DialogInterface dialog1, int which) {
                if (progressDialog != null){
                    progressDialog.show();
                }
            }
        });



        // The video path travels in the intent extra, while the contribution itself is passed
        // separately in dataList.
        Intent uploadIntent = new Intent(this, UploadContributionToFirebaseService.class);
        uploadIntent.putExtra("videoInputPath", videoPath);
        UploadContributionToFirebaseService.enqueueUpload(this, uploadIntent, dataList, new ProgressCallback() {
            @Override
            public void onComplete() {
                // Marks the upload as in progress and shows the dialog through runOnUiThread,
                // which runs it on the main thread when the callback arrives elsewhere.
                if (currentActivity != null) {
                    uploadInProgress = true;
                    if (progressDialog != null) {
                        runOnUiThread(() -> showProgressDialog());
                    }
                }
                System.out.println("Video compress started");
            }

            @Override
            public void onError(Exception e) {
                if (currentActivity != null) {
                    uploadInProgress = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                System.out.println("Video compress fail");
            }

            @Override
            public void onProgress(float progress) {
                if (currentActivity != null) {
                    if (progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.video_compressing) + " " + Math.round(progress) + "%");
                    }
                }
                System.out.println("Video compress progress:" + Math.round(progress) + "%");

            }

            @Override
            public void onCancel() {
                if (currentActivity != null) {
                    uploadInProgress = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                }
                System.out.println("Video compress success");
            }

            @Override
            public void onFailure(Exception error) {
                System.out.println("Video Upload fail");
            }

            @Override
            public void onStart() {
                System.out.println("Contribution task finished");
                if (currentActivity != null){
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    onContributionSuccess();
                }

            }

            @Override
            public void onStep(int percent) {
                System.out.println("Contribute upload progress:" + Math.round(percent) + "%");
            }

            private void showProgressDialog() {
                progressDialog.show();
            }
        });
    }
    /**
     * Asks before changing view type, because clearForm discards the steps already entered.
     */
    private void onEditViewClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.preparation_view_type_change_title)
                .setMessage(R.string.preparation_view_type_change_msg)
                .setPositiveButton(R.string.ok_title_case, (dialog, which) -> clearForm(dialog, which))
                .setNegativeButton(R.string.cancel_button_alert_text, (dialog, which) -> dialog.dismiss())
                .show();
    }
    /**
     * Compares each stored name, trimmed, with the given name ignoring case; the caller passes a
     * trimmed name. An empty list gives false, and the list must not be null.
     */
    private boolean containsIngredient(List<Ingredient> ingredientList, String ingredientName) {
        Boolean ingredientFound = false;
        for (Ingredient ingredient : ingredientList) {
            if (ingredient.getName().trim().equalsIgnoreCase(ingredientName)) {
                ingredientFound = true;
                break;
            }
        }
        return ingredientFound;
    }



    /**
     * Same flow as requestVideoPermissions but with request code 3256, which leads to the photo
     * dialog.
     */
    private void requestPhotoPermissions(View v) {
        if ((AppUtils.isMarshmallowOrLater()
                && (!AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !AppUtils.hasPermission(this, Manifest.permission.CAMERA)))) {
            if (AppUtils.isMarshmallowOrLater()&&(!AppUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)||!AppUtils.hasPermission(this, Manifest.permission.CAMERA))) {
                ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA},
                        3256);
            }
        } else {
            showPhotoPickerDialog();
        }
    }

    /**
     * Rewrites the image at the given path, doing nothing for a null or empty path. A camera
     * preview bitmap is written at its own size; otherwise the file is decoded as RGB_565, with
     * BitmapSampler as fallback, and scaled to 450 wide. For example, 1200x1600 becomes 450 wide
     * and 450*1600/1200 = 600 high. Output is JPEG at quality 95, and errors are printed.
     */
    private void compressAndSaveImage(String imageInputPath) {
        try {
            if (imageInputPath != null && !imageInputPath.equalsIgnoreCase("")) {
                Bitmap tempUserThumb = null;
                Bitmap userThumb = thumbnailBitmap;
                if (userThumb == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    if (!imageInputPath.equalsIgnoreCase("")) {
                        try {
                            if (contributeImage != null) {
                                contributeImage.destroyDrawingCache();
                            }
                            tempUserThumb = BitmapFactory.decodeFile(
                                    imageInputPath, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (tempUserThumb == null) {
                        tempUserThumb = BitmapSampler.decodeSampledBitmap(imageInputPath, 450, 450, BitmapSampler.ScaleMode.FIT);
                    }
                    userThumb = scaleBitmap(
                            tempUserThumb,
                            450 * tempUserThumb.getHeight()
                                    / tempUserThumb.getWidth(), 450);
                }

                // Takes the text up to and including the last '/' as the parent folder and creates
                // it when missing so the stream can open.
                File file = new File(imageInputPath.substring(0, imageInputPath
                        .lastIndexOf("/") + 1));
                if (!file.exists()) {
                    file.mkdirs();
                }
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(new File(
                            imageInputPath))) {
                    if (!userThumb.isRecycled()) {
                        userThumb.compress(Bitmap.CompressFormat.JPEG, 95,
                                fileOutputStream);
                    }
                    fileOutputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both bitmaps are recycled after writing; userThumb is checked first because it
                // may be the same object already recycled.
                if (tempUserThumb != null) {
                    tempUserThumb.recycle();
                }
                if (userThumb != null && !userThumb.isRecycled()) {
                    userThumb.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Content URIs starting with the Google prefix are opened through the ContentResolver, and
     * anything else through URL.openStream, which also reads file: URIs. The data is copied in
     * 256-byte chunks to a new timestamped .jpg in the cache. On any exception the same output
     * path is still returned, so callers get a path even when the copy did not complete.
     */
    private String copyUriToCacheFile(URI inputURI) {
        File cacheDir = getMediaCacheDir();
        File outputFile = new File(cacheDir, "contribute_media_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream inputStream;
            if (inputURI.toString().startsWith("content://com.google.android")) {
                inputStream = getContentResolver().openInputStream(Uri.parse(inputURI.toString()));
            } else {
                inputStream = new URL(inputURI.toString()).openStream();
            }
            // both streams are closed, whether the copy ends or throws
            try (InputStream input = inputStream; OutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] bytes = new byte[256];
                int readBytes = 0;
                while ((readBytes = input.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, readBytes);
                }
            }
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            Log.d(getClass().getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                return outputFile.getAbsolutePath();
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Forwards to selectVideo so the permission check runs first.
     */
    private void onSelectVideoClick(View view) {
        selectVideo.performClick();
    }




    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media scanner indexes the
     * saved image.
     */
    private void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Uses the external cache while external storage is mounted, otherwise the internal cache, and
     * creates the folder when it is missing.
     */
    private File getMediaCacheDir() {
        File cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(this.getExternalCacheDir().getAbsolutePath());

        } else {
            cacheDir = this.getCacheDir();
        }
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
    /**
     * Tapping play opens the video picker flow, just like tapping the thumbnail.
     */
    private void onPlayVideoClick(final View view) {
        selectVideo.performClick();
    }





    /**
     * Encodes each ingredient as "name|quantity|unit", adding "|note" only for a non-empty note,
     * so it gives "Flour|200|g". Steps are joined by "|", as in "Beat eggs|Fry". Type, category
     * and app id are fixed values, and the language comes from preferences with "en" as default.
     */
    private ContributionData buildContributionData() {
        List<String> ingredientList = new ArrayList<>();
        if (ingredients != null && ingredients.size() > 0) {
            for (Ingredient ingredient : ingredients) {
                StringBuilder ingredientString = new StringBuilder();
                ingredientString.append(ingredient.getName());
                ingredientString.append("|");
                ingredientString.append(ingredient.getQuantity());
                ingredientString.append("|");
                ingredientString.append(ingredient.getUnit());
                if (ingredient.getNote() != null && !ingredient.getNote().equals("")) {
                    ingredientString.append("|");
                    ingredientString.append(ingredient.getNote());
                }
                ingredientList.add(ingredientString.toString());
            }
        }

        StringBuilder preparationStepBuilder = new StringBuilder();
        // preparationSteps must already be loaded, which validateContribution does before this
        // runs.
        for (int i = 0; i < preparationSteps.size(); i++) {
            if (i > 0) {
                preparationStepBuilder.append("|");
            }
            preparationStepBuilder.append(preparationSteps.get(i).getDescription().trim());
        }

        ContributionData contributionData = new ContributionData();
        contributionData.setType("cc");
        contributionData.setCategory("cc");
        contributionData.setTimestamp(String.valueOf(System.currentTimeMillis()));
        contributionData.setAppName(getString(R.string.app_name_english_sort));
        contributionData.setAppId("403");
        contributionData.setUserName(UserContributionSync.getUserDisplayName(this));
        contributionData.setStatus(0);
        contributionData.setRecipeName(recipeName.getText().toString().trim());
        // An empty field gives 0; otherwise parseInt runs on text that validateContribution
        // already accepted.
        contributionData.setServings(servings.getText().toString().trim().equalsIgnoreCase("") ? 0 : Integer.parseInt(servings.getText().toString().trim()));
        contributionData.setCookingTime(!cookingTime.getText().toString().trim().equalsIgnoreCase("") ?
                Integer.parseInt(cookingTime.getText().toString().trim()) : 0);
        // Ingredients, image path and video path are set only when present, so absent ones stay
        // unset on the data object.
        if (ingredientList.size() > 0) {
            contributionData.setIngredients(ingredientList);
        }
        contributionData.setPreparation(preparationStepBuilder.toString());
        contributionData.setLanguage(getPreferences(this).getString("sp_selected_app_language_locale", "en"));

        if (mediaPath != null && !mediaPath.equalsIgnoreCase("")) {
            contributionData.setImagePath(mediaPath);
        }
        if (videoCapturePath != null && !videoCapturePath.equalsIgnoreCase("")) {
            contributionData.setVideoPath(videoCapturePath);
        }

        return contributionData;
    }

    /*
     * Return path of a media given
     * */
    public String getRealPathFromUri(Uri contentUri, Activity pActivity) {
        // Asks the content provider for the DATA column and returns its value from the first row.
        // The cursor comes from managedQuery, which ties it to this activity.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = pActivity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /***
     * Scale the bitmap to the new size.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Height comes before width in the parameters, and each axis is scaled on its own, so the
        // aspect ratio is not kept. For example, a 300-wide by 200-high bitmap scaled to (100,
        // 100) uses factors 0.333 and 0.5 and comes out 100x100.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /***
     * Set an adapter to the steps list view to display the preparation steps.
     */
    public void loadPreparationSteps(boolean smart) {
        // A new adapter is built over a fresh cursor of the method-description table on each call;
        // the smart flag picks the list and is also passed to the adapter.
        DragNDropStepAdapter dragNDropStepAdapter = new DragNDropStepAdapter(this,
                R.layout.one_item_preparation_step_contribute,
                DatabaseHelper.getInstance(this).getMethodDescriptionCursor(),
                new String[]{"description"}, new int[]{R.id.description},
                R.id.swap, smart);
        if (smart) {
            smartStepsList.setDragNDropAdapter(dragNDropStepAdapter);
        } else {
            ownStepsList.setDragNDropAdapter(dragNDropStepAdapter);
        }
    }
    @Override
    public void finish() {
        // After super.finish it drops the image, the lists and the adapter, and clears
        // currentActivity so pending callbacks see the screen as gone.
        super.finish();
        if (contributeImage != null) {
            contributeImage.setImageResource(0);
        }
        contributeImage = null;
        thumbnailBitmap = null;
        if (ingredients != null) {
            ingredients.clear();
        }
        if (preparationSteps != null) {
            preparationSteps.clear();
        }
        if (ingredientAdapter != null) {
            ingredientAdapter.notifyDataSetChanged();
        }
        if (ingredientsListView != null) {
            ingredientsListView.setAdapter(null);
        }
        currentActivity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the starts in the picker option handlers: 224 camera photo, 532
        // gallery image, 225 recorded video, 533 picked video. Any result other than RESULT_OK is
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 224:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera result is written into a new empty cache file rather than
                        // read from where the camera saved it.
                        mediaPath = createImageFile().getAbsolutePath();
                        if (data != null && data.getExtras() != null) {
                            // Without an output URI the camera returns only a small preview in the
                            // "data" extra, and that preview becomes the saved image.
                            thumbnailBitmap = (Bitmap) data.getExtras().get("data");
                        }
                        // Compression must run first so the empty file holds a JPEG before
                        // loadThumbnail decodes it; the scan then indexes the written file.
                        compressAndSaveImage(mediaPath);
                        loadThumbnail(mediaPath);
                        scanMediaFile(mediaPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 532:
                if (resultCode == RESULT_OK) {
                    try {
                        thumbnailBitmap = null;
                        Uri imageUri = data.getData();
                        if (imageUri.getScheme().equalsIgnoreCase("content")) {
                            // These URIs are copied on a background AsyncTask behind a loading
                            // dialog. Compression and the thumbnail run in onPostExecute on the
                            // main thread, after mediaPath is set.
                            if (data.getDataString().startsWith("content://com.google.android")) {
                                //Android Photos Library
                                ProgressDialog mProgressDialog = new ProgressDialog(currentActivity);
                                AsyncTask<Void, Void, Void> mContributeFromAndroidPhotos = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // A failed copy leaves mediaPath empty, so
                                            // compressAndSaveImage does nothing and no image is
                                            // sent.
                                            mediaPath = copyUriToCacheFile(URI.create(data.getDataString()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mediaPath = "";
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        mProgressDialog.setMessage(getString(R.string.loading_data));
                                        mProgressDialog.show();
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        compressAndSaveImage(mediaPath);
                                        loadThumbnail(mediaPath);
                                        mProgressDialog.dismiss();
                                    }
                                };
                                mContributeFromAndroidPhotos.execute();
                            } else {
                                //Regular Content Provider
                                mediaPath = getRealPathFromUri(imageUri, this);
                                // the copy is compressed: the user's own photo stays as it is
                                if (mediaPath != null) mediaPath = copyUriToCacheFile(new File(mediaPath).toURI());
                                compressAndSaveImage(mediaPath);
                                loadThumbnail(mediaPath);
                            }
                        } else if (imageUri.getScheme().equalsIgnoreCase("file")) {
                            try {
                                mediaPath = copyUriToCacheFile(URI.create(data.getDataString()));
                                compressAndSaveImage(mediaPath);
                                loadThumbnail(mediaPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other scheme keeps only the resolved path, with no copy,
                            // compression or thumbnail.
                            mediaPath = getRealPathFromUri(imageUri, this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 225:
                if (resultCode == RESULT_OK) {
                    try {
                        // videoCapturePath gets a new empty .mp4, while videoPath points at the
                        // chosen or recorded video and drives the thumbnail.
                        videoCapturePath = createVideoFile().getAbsolutePath();
                        videoPath = MediaPathResolver.resolvePath(this, data.getData());
                        loadVideoThumbnail(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 533:
                if (resultCode == RESULT_OK) {
                    try {
                        // Gallery videos are handled the same way as recorded ones.
                        videoCapturePath = createVideoFile().getAbsolutePath();
                        videoPath = MediaPathResolver.resolvePath(this, data.getData());
                        loadVideoThumbnail(videoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Ask for exit confirmation only if user has some insights to loose
        boolean dataEnteredByUser = !servings.getText().toString().trim().equalsIgnoreCase("")
                || recipeName.getText().length() > 0
                || !cookingTime.getText().toString().trim().equalsIgnoreCase("")
                || ingredients.size() > 0 ||
                (isInteger(cookingTime.getText().toString().trim()) && Integer.parseInt(cookingTime.getText().toString().trim()) > 0
                        && isInteger(servings.getText().toString().trim()) && Integer.parseInt(servings.getText().toString().trim()) > 0
                        && Integer.parseInt(servings.getText().toString().trim()) <= 8);
        // The prompt appears when servings, name or cooking time hold text or any ingredient
        // exists; "Yes" empties the step table and leaves.
        if (dataEnteredByUser) {
            new AlertDialog.Builder(this).setMessage(R.string.you_will_loose_all_the_unsaved_data_do_you_want_to_quit_msg)
                    .setCancelable(true).setPositiveButton(R.string.yes, (dialog, which) -> onExitConfirmed(dialog, which))
                    .setNegativeButton(R.string.not_now, (dialog, which) -> dialog.dismiss()).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before currentActivity and the lists are set up, and listeners are
        // attached last, after the ingredient tab is shown.
        super.onCreate(savedInstanceState);
        AppGate.check();
        setContentView(R.layout.contribute_recipe);
        setupToolbarWithDrawer(getString(R.string.sub_title_contribute), true,
                null, null);
        // The ad container is set up only when the "ispremium" preference is false or missing, and
        // a failure there is only printed.
        if (!getPreferences(this).getBoolean("ispremium",
                false)) {
            try {
                setupAdContainer(this, R.id.adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentActivity = this;
        intentExtras = getIntent().getExtras();


        contributeImage = findViewById(R.id.contribute_image);

        ingredientsLayout = findViewById(R.id.ingredients_layout);
        methodLayout = findViewById(R.id.method_layout);

        selectVideoCard = findViewById(R.id.ll_select_video);
        selectVideo = findViewById(R.id.select_video);
        videoPlay = findViewById(R.id.video_play);

        recipeName = findViewById(R.id.name);
        recipeName.setSelection(recipeName.length());


        servings = findViewById(R.id.servings);

        cookingTime = findViewById(R.id.cooking_time);


        ingredientButton = findViewById(R.id.ingredient);
        preparationButton = findViewById(R.id.preparation);

        addIngredientButton = findViewById(R.id.add_ingredient_button);
        addPreparationStepButton = findViewById(R.id.add_preparation_step_button);
        addOwnPreparationStepButton =findViewById(R.id.add_own_preparation_step_button);
        contributeButton = findViewById(R.id.contribute);
        continueButton = findViewById(R.id.continue_btn);

        underlineIngredient = findViewById(R.id.underline_ingredient);
        underlinePreparation = findViewById(R.id.underline_preparation);
        ingredientsListView = findViewById(R.id.list_ingredients);

        smartStepsList = findViewById(R.id.list_method);
        ownStepsList = findViewById(R.id.list_own_method);

        // Loaded once here; populatePreparationAdapters reuses this list for the action
        // suggestions.
        unitNames = DatabaseHelper.getInstance(this).getActions();

        //Auto complete edit text
        ingredientName = findViewById(R.id.ingredient_name);

        ingredientQuantity = findViewById(R.id.ingredient_quantity);
        ingredientUnit = findViewById(R.id.ingredient_unit);


        contributedIngredients = findViewById(R.id.contributed_ingredients);
        ingredientActions = findViewById(R.id.ingredient_actions);
        actionTime = findViewById(R.id.action_time);


        editViewButton = findViewById(R.id.edit_preparation_view);
        preparationViewTypeLayout = findViewById(R.id.preparation_view_type);
        smartEditLayout = findViewById(R.id.preparation_smart_edit_layout);
        ownEditLayout = findViewById(R.id.preparation_own_edit_layout);
        ownPreparationEdit = findViewById(R.id.edit_own_preparation);

        smartSelectorCard = findViewById(R.id.preparation_smart_edit_selector);
        ownSelectorCard = findViewById(R.id.preparation_own_edit_selector);

        if (intentExtras != null) {
            if (intentExtras.getString("recipe_name", "") != null){
                recipeName.setText(intentExtras.getString("recipe_name", ""));
            }

        }

        // The step table is shared between visits, so it is emptied before any step can be added
        // on this screen.
        DatabaseHelper.getInstance(this).clearMethodDescriptions();
        LoadIngredientNamesTask loadIngredientNamesTask = new LoadIngredientNamesTask(this);
        // THREAD_POOL_EXECUTOR lets the name query run alongside other AsyncTasks instead of
        // queueing on the default serial executor.
        loadIngredientNamesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        String[] serveSizeValues = {"2", "4", "6", "8"};
        ArrayAdapter<Object> servingsAdapter = new ArrayAdapter<Object>(this, R.layout.one_item_unit, serveSizeValues);
        servings.setAdapter(servingsAdapter);
        // Both lists must exist before showIngredientEntry and the listeners, whose handlers read
        // them.
        ingredients = new ArrayList<>();
        preparationSteps = new ArrayList<>();
        showIngredientEntry();
        setupListeners();

    }
    /**
     * Reads the ingredient names from the database off the main thread and attaches them to the
     * name field as suggestions when done.
     */
    private class LoadIngredientNamesTask extends AsyncTask<Void, Void, List<String>> {
        private Context context;
        public LoadIngredientNamesTask(Context pContext) {
            context = pContext;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            // Runs on a worker thread; the application context from the constructor is used only
            // for the database helper.
            return DatabaseHelper.getInstance(context).getIngredientNames();
        }

        @Override
        protected void onPostExecute(List<String> names) {
            super.onPostExecute(names);
            // finish() clears currentActivity: a screen left meanwhile gets no adapter
            if (currentActivity == null) return;
            ArrayAdapter<Object> ingredientNameAdapter = new ArrayAdapter<Object>(currentActivity,
                    R.layout.one_item_ingredient_add, names.toArray());
            ingredientName.setAdapter(ingredientNameAdapter);
        }
    }
    /**
     * grantResults follows the requested order: storage read, storage write, camera. Both codes
     * need all three granted to open their picker dialog. On a denial, Android R or later shows
     * the repeated-permission dialog counted under "storage_permission_deny_count", and older
     * versions show nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
        case 3256: {// If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showPhotoPickerDialog();
            } else {
                if(AppUtils.isROrLater()) {
                    AppUtils.showRepeatedPermissionDialog(this,
                            "storage_permission_deny_count",
                            R.string.permission_storage_camera_msg);
                }
            }
        }
            break;
            case 3257: {// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    showVideoPickerDialog();
                } else {
                    if(AppUtils.isROrLater()) {
                        AppUtils.showRepeatedPermissionDialog(this,
                                "storage_permission_deny_count",
                                R.string.permission_storage_camera_msg);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // The analytics session spans the time the screen is visible, from onStart to onStop.
        super.onStart();
        AnalyticsTracker.getInstance(this).startSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onStart.
        AnalyticsTracker.getInstance(this).endSession();
    }
    /**
     * Checks in order and stops at the first failure with its own toast: non-empty name, cooking
     * time empty or a positive integer, servings empty or 1 to 8, at least one ingredient, at
     * least one stored step. For example, servings "10" or cooking time "0" is refused. A
     * logged-in user goes on to the ingredient check; otherwise a login dialog is offered when the
     * network is up.
     */
    public void validateContribution(){
        // Validate all the entered values.
        if (!recipeName.getText().toString().trim().equalsIgnoreCase("")) {
            if (cookingTime.getText().toString().trim().equalsIgnoreCase("")
                    || (isInteger(cookingTime.getText().toString().trim()) && Integer.parseInt(cookingTime.getText().toString().trim()) > 0)) {
                if (servings.getText().toString().trim().equalsIgnoreCase("")
                        || (isInteger(servings.getText().toString().trim()) && Integer.parseInt(servings.getText().toString().trim()) > 0
                        && Integer.parseInt(servings.getText().toString().trim()) <= 8)) {
                    if (ingredients != null && ingredients.size() > 0) {
                        // Reloads the steps from the table both step lists edit, so the checks and
                        // the upload see the steps those lists show.
                        preparationSteps = DatabaseHelper.getInstance(this).getMethodDescriptionList();
                        boolean hasPreparationSteps = preparationSteps != null && preparationSteps.size() > 0;
                        if (hasPreparationSteps) {
                            if (UserContributionSync.getCurrentUserId() != null) {
                                // Result code 713 is given to the caller before the ingredient
                                // check in the logged-in path.
                                ContributeActivity.this.setResult(713);
                                checkIngredientsInContribution();
                            } else {
                                if (AppUtils.isNetworkConnected(this, true, null)) {
                                    showLoginDialog(true,
                                            getString(R.string.contribute_login_msg),
                                            null, true, true, new PairCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    // After login a loading dialog shows for 5000 ms
                                                    // before the blocked-user check runs.
                                                    if (currentActivity != null) {
                                                        // Show loading data dialog
                                                        ProgressDialog progressDialog = new ProgressDialog(currentActivity);
                                                        progressDialog.setMessage(getString(R.string.loading_data));
                                                        progressDialog.show();
                                                        System.out.println("Contribute login success call");
                                                        // Continue after a short delay following the login
                                                        new Handler().postDelayed(() -> onLoginSuccessDelayed(progressDialog), 5000);
                                                    }
                                                }

                                                private void onLoginSuccessDelayed(ProgressDialog progressDialog) {
                                                    progressDialog.dismiss();

                                                    /*
                                                     * Check Whether user is blocked or not.
                                                     * */
                                                    System.out.println("Contribute login success call delay");
                                                    // A true result continues to the ingredient check.
                                                    // In the callback, choice index 1 finishes the
                                                    // activity.
                                                    if (AppUtils.checkUserNotBlocked(currentActivity, new IndexCallback() {
                                                        @Override
                                                        public void onIndexSelected(int position) {
                                                            System.out.println("Contribute login user blocked click");
                                                            if (position == 1) {
                                                                currentActivity.finish();
                                                            }
                                                        }
                                                    })) {
                                                        System.out.println("Contribute login: user not blocked");
                                                        checkIngredientsInContribution();
                                                    } else {
                                                        System.out.println("Contribute login user blocked");
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                }


                                            });
                                }
                            }
                        } else {
                            AppUtils.showToastResource(this, R.string.add_atleast_one_preparation_step_msg);
                        }
                    } else {
                        AppUtils.showToastResource(this, R.string.add_atleast_one_ingredient_msg);
                    }
                } else {
                    AppUtils.showToastResource(this, R.string.enter_valid_servings);
                }
            } else {
                AppUtils.showToastResource(this, R.string.enter_valid_cooking_time);
            }
        } else {
            AppUtils.showToastResource(this, R.string.please_enter_the_name_recipe_contribution_msg);
        }
    }

}
