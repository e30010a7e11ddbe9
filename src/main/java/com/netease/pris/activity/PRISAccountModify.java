/*
 * Edits the signed-in user's profile: avatar, nickname, gender, birthday, address and intro. The
 * screen is filled from the profile and optional bitmap passed in the launch intent. Saving,
 * whether from the save button, the back key or goBack, runs hasChanges as both a validation gate
 * and a change check. If it passes, submitProfile copies the fields into the profile and sends it
 * through the shared PRISAPI instance. The activity finishes only when the registered callback
 * sees a reply carrying the matching request id. A new avatar comes from the gallery or the
 * camera, goes through the crop screen, and is decoded on a worker thread before it reaches the
 * view.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.activity.util.ToastUtils;
import com.netease.activity.util.XiaoMiUtil;
import com.netease.image.cropimage.NeteaseImageCropActivity;
import com.netease.image.cropimage.PhotoUtil;
import com.netease.permission.PermissionGroup;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.help.PermissionHelper;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomListDialog;
import com.netease.pris.activity.picker.AddressPicker;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the date picker's listener, so DatePickerFragment must be hosted by this activity.
 */
public class PRISAccountModify extends BaseFragmentActivity implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = PRISAccountModify.class.getSimpleName();
    private TextView saveButton;
    private UrlImageView avatarImage;
    private TextView changeIconButton;
    private EditText nicknameEdit;
    /**
     * Id of the pending save request, or -1 when none is pending; callbacks for any other id are
     * ignored.
     */
    private int saveRequestId = -1;

    /**
     * Gender indicator chosen when the screen opened: R.id.gender_male or R.id.gender_female. It
     * stays -1 when the profile gender is neither 0 nor 1, and hasChanges then skips the gender
     * comparison.
     */
    private int selectedGenderId = -1;
    private EditText introEdit;
    private AppUserProfileInfo userInfo = null;
    private TextView birthdayText;
    private TextView addressText;
    private String avatarPath;
    private Bitmap avatarBitmap;
    /**
     * Set once a cropped image has been decoded; only then does submitProfile send avatarBitmap
     * with the update.
     */
    boolean avatarChanged = false;
    /**
     * Worker that decodes the cropped file, kept so onDestroy can interrupt it.
     */
    private Thread decodeThread = null;
    private View maleSelected;
    private View femaleSelected;

    /**
     * The bitmap is passed through the intent and shown in place of the URL avatar. The keys must
     * match those read in setUpViews.
     */
    public static void launch(Activity context, AppUserProfileInfo user,
            Bitmap avatarBitmap) {
        // The bitmap may be null, in which case setUpViews loads the avatar from the profile's URL
        // instead.
        Intent i = new Intent(context, PRISAccountModify.class);
        Bundle b = new Bundle();
        b.putParcelable(
                "extra_userinfo_value",
                user);
        b.putParcelable("data", avatarBitmap);
        i.putExtras(b);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode(true);
        setContentView(R.layout.account_modify);
        setUpViews();
        // Applies a device-specific layout adjustment through the utility class once the content
        // view exists.
        XiaoMiUtil.adjustActivity(this);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the callback is detached from the singleton API and no
        // late reply reaches this activity.
        releaseResources();
        super.onDestroy();
        // Interrupting only signals the decode thread. If its UI runnable still runs, it finds
        // avatarImage already null from releaseResources and skips the view update.
        if (decodeThread != null) {
            try {
                decodeThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only on key-down with pending changes, and then finishing waits for the
        // save callback. If hasChanges rejects the nickname (say it is one character), it shows a
        // toast and returns false, so the key falls through and the screen closes unsaved.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (hasChanges()) {
                        showLoadingMessage(getString(R.string.update_userinfo_wait_dialot_message));
                        submitProfile();
                        handled = true;
                    } else {
                        handled = super.onKeyDown(keyCode, event);
                    }
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
            }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void loadAvatar(String imageUrl) {
        // An empty or null URL falls back to the bundled placeholder drawable.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtilNew.loadAvatar(this, avatarImage, imageUrl);
        } else {
            avatarImage.setImageResource(R.drawable.no_avatar);
        }
    }

    @Override
    protected void goBack() {
        // Same rule as the back key: with changes, the activity stays open until the save reply
        // arrives.
        if (hasChanges()) {
            showLoadingMessage(getString(R.string.update_userinfo_wait_dialot_message));
            submitProfile();
        } else {
            super.goBack();
        }
    }

    private void setUpViews() {
        // Registered before the null check below. If the activity finishes at once, onDestroy
        // still removes the callback through releaseResources.
        PRISAPI.getInstance().addCallback(callback);
        Bundle extra = getIntent().getExtras();

        userInfo = extra
                .getParcelable("extra_userinfo_value");

        avatarBitmap = extra.getParcelable("data");

        // Without a profile there is nothing to edit, so the activity closes before any view is
        // touched.
        if (userInfo == null) {
            finish();
            return;
        }
        this.setTitle(getString(R.string.homepage_user_edit));
        // The header's right-hand text view doubles as the save button, and its click is routed to
        // onClick under R.id.head_text_num.
        saveButton = (TextView) findViewById(R.id.head_text_num);
        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
            final int padding = getResources().getDimensionPixelSize(
                    R.dimen.head_right_btn_paddingrightleft);
            saveButton.setPadding(padding, 0, padding, 0);
            saveButton.setText(getString(R.string.modity_save));
            saveButton.setOnClickListener(this);

            final int rightDistance = getResources().getDimensionPixelSize(R.dimen.base_activity_head_linear_button_padding);
            findViewById(R.id.head_linear_button).setPadding(0,0,rightDistance,0);

        }
        avatarImage = (UrlImageView) findViewById(R.id.ui_userinfo_modify_icon_image);
        if (avatarBitmap == null) {
            loadAvatar(userInfo.getAvatar());
        } else {
            avatarImage.setImageBitmap(avatarBitmap);
        }

        changeIconButton = (TextView) findViewById(R.id.ui_userinfo_modify_icon_change);
        changeIconButton.setOnClickListener(this);
        nicknameEdit = (EditText) findViewById(R.id.ui_userinfo_modify_nickname);
        // Nicknames are capped at 15 characters here; hasChanges separately requires at least 2.
        InputFilter[] filters = { new InputFilter.LengthFilter(15) };

        nicknameEdit.setFilters(filters);
        nicknameEdit.setText(userInfo.getNickname());
        // Places the cursor at the start of the prefilled nickname.
        nicknameEdit.setSelection(0);

        maleSelected = findViewById(R.id.male_selected);
        femaleSelected = findViewById(R.id.female_selected);
        findViewById(R.id.male_layout).setOnClickListener(this);
        findViewById(R.id.female_layout).setOnClickListener(this);
        // Gender 0 maps to female and 1 to male, as in submitProfile. Any other value leaves both
        // indicators as the layout set them.
        switch (userInfo.getGender()) {
            case 0:
                this.selectedGenderId = R.id.gender_female;
                maleSelected.setVisibility(View.INVISIBLE);
                femaleSelected.setVisibility(View.VISIBLE);
                break;
            case 1:
                selectedGenderId = R.id.gender_male;
                maleSelected.setVisibility(View.VISIBLE);
                femaleSelected.setVisibility(View.INVISIBLE);

                break;
        }

        birthdayText = (TextView) findViewById(R.id.ui_account_info_birthday);
        birthdayText.setOnClickListener(this);
        // A birthday of 0 or below means none is set, and the field stays empty. getBirthdayMillis
        // returns 0 for an empty field.
        if (userInfo.getBirthday() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(userInfo.getBirthday());
            birthdayText.setText(date);
        }
        addressText = (TextView) findViewById(R.id.ui_account_info_address);
        addressText.setOnClickListener(this);
        if (!TextUtils.isEmpty(userInfo.getAddress())) {
            addressText.setText(userInfo.getAddress());
        } 
        introEdit = (EditText) findViewById(R.id.ui_userinfo_modify_intro);
        // The intro is capped at 100 characters.
        InputFilter[] introFilters = { new InputFilter.LengthFilter(100) };
        introEdit.setFilters(introFilters);
        introEdit.setText(userInfo.getIntro());
    }

    private void releaseResources() {
        // Clears the listener and references held by this activity; the API singleton outlives it.
        PRISAPI.getInstance().removeCallback(callback);
        callback = null;
        userInfo = null;
        avatarImage = null;
        changeIconButton = null;
        nicknameEdit = null;
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
            saveButton = null;
        }
        introEdit = null;
        avatarBitmap = null;
    }

    @Override
    public void onClick(View v) {
        // Views without a case here are ignored.
        switch (v.getId()) {
            case R.id.head_text_num: {
                // With no changes, the save button does nothing; invalid nicknames still produce
                // the toast from hasChanges.
                if (hasChanges()) {
                    showLoadingMessage(getString(R.string.update_userinfo_wait_dialot_message));
                    submitProfile();
                }
            }
                break;
            case R.id.ui_userinfo_modify_icon_change: {
                // Records an analytics event keyed by the given code.
                showAvatarSourceDialog();
                MAStatistic.trackPoint("d8-12");
            }
                break;
            case R.id.male_layout: {
                // Gender is held only in which indicator is visible; submitProfile and hasChanges
                // read the visibility back.
                maleSelected.setVisibility(View.VISIBLE);
                femaleSelected.setVisibility(View.INVISIBLE);
            }
                break;
            case R.id.female_layout: {
                maleSelected.setVisibility(View.INVISIBLE);
                femaleSelected.setVisibility(View.VISIBLE);
            }
                break;
            case R.id.ui_account_info_birthday: {
                // The current field text is passed so the picker can open on the date already
                // chosen.
                DatePickerFragment picker = new DatePickerFragment();
                Bundle arg = new Bundle();
                arg.putString("bundle_birthday", birthdayText.getText()
                        .toString());
                picker.setArguments(arg);
                picker.show(getSupportFragmentManager(), "datePicker");
            }
                break;
            case R.id.ui_account_info_address: {
                // address text is stored as "province,city"
                String proviceString = null;
                String cityString = null;
                if (!TextUtils.isEmpty(addressText.getText())) {
                    // For "A,B" the picker opens on province A and city B. Any other shape, for
                    // example "A,B,C" with three parts, leaves both null and the picker opens with
                    // no preselection.
                    String[] temp = addressText.getText().toString().split(",");
                    if (temp != null) {
                        if (temp.length == 2) {
                            proviceString = temp[0];
                            cityString = temp[1];
                        }
                    }
                }

                showAddressPicker(proviceString, cityString);
            }
                break;
        }
    }

    /**
     * Static nested dialog fragment, so the framework can recreate it; it reaches the activity
     * through getActivity.
     */
    public static class DatePickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String dateString = getArguments().getString("bundle_birthday");
            String[] temp;
            int year = 0;
            // Month is 0-based, so -1 rather than 0 marks "not parsed", since 0 is January.
            int month = -1;
            int day = 0;
            if (!TextUtils.isEmpty(dateString)) {
                temp = dateString.split("-");
                if (temp != null) {
                    if (temp.length == 3) {
                        // "2001-3-9" gives year 2001, month 2 (March, 0-based) and day 9. Text
                        // that is not numeric makes Integer.valueOf throw.
                        year = Integer.valueOf(temp[0]);
                        month = Integer.valueOf(temp[1]) - 1;
                        day = Integer.valueOf(temp[2]);
                    }
                }
            }

            // Use the current date as the default date in the picker
            if (year == 0 || month < 0 || day == 0) {
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // Create a new instance of DatePickerDialog and return it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return new DatePickerDialog(getActivity(),
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        ((PRISAccountModify) getActivity()), year, month, day);
            } else {
                return new DatePickerDialog(getActivity(),
                        ((PRISAccountModify) getActivity()), year, month, day);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The handler does nothing for either id; gender changes arrive through the layout clicks
        // in onClick instead.
        switch (checkedId) {
            case R.id.gender_male: {

            }
                break;
            case R.id.gender_female: {

            }
                break;
        }
    }

    private void submitProfile() {
        // Every field is copied into userInfo itself, so the callback can return this same object
        // as the result.
        userInfo.setNickname(nicknameEdit
                .getEditableText().toString());
        // Both indicators hidden leaves -1 and the profile's gender is kept as is.
        int cheakGenderId = -1;
        if (femaleSelected.getVisibility() == View.VISIBLE) {
            cheakGenderId = R.id.gender_female;
        } else if (maleSelected.getVisibility() == View.VISIBLE) {
            cheakGenderId = R.id.gender_male;
        }
        if (cheakGenderId == R.id.gender_male) {
            userInfo.setGender(1);
        } else if (cheakGenderId == R.id.gender_female) {
            userInfo.setGender(0);
        }

        // An empty field writes 0, the value setUpViews reads as no birthday.
        this.userInfo.setBirthday(this.getBirthdayMillis());
        String address = addressText.getText().toString();
        // An empty address field keeps the old address instead of clearing it.
        if (!TextUtils.isEmpty(address)) {
            this.userInfo.setAddress(address);
        }
        userInfo.setIntro(introEdit.getEditableText()
                .toString());
        // The returned id is matched in the callback to recognise this request's reply. The bitmap
        // goes only when a new avatar was decoded; otherwise null is sent.
        saveRequestId = PRISAPI.getInstance().submitProfileUpdate(
                this.userInfo,
                avatarChanged ? avatarBitmap : null, null);
    }

    /**
     * The two methods are the replies handled for a save: onPromptLoaded acts as success and
     * onTextSummarized as failure. Both act only on the pending request id.
     */
    private PRISCallback callback = new PRISCallback() {
        @Override
        public void onPromptLoaded(int requestId, final AppPromptInfo promptInfo) {
            // Resetting the id first keeps a repeated delivery for the same id from finishing
            // twice.
            if (saveRequestId == requestId) {
                saveRequestId = -1;
                dismissLoadingDialog();
                final Intent intent = new Intent();
                intent.putExtra(
                        "extra_userinfo_value",
                        userInfo);
                // The cropped image path is returned only if a new avatar was decoded, under the
                // same "data" key that carries the bitmap on launch.
                if (avatarPath != null) {
                    intent.putExtra("data", avatarPath);
                }
                // With a prompt to show, its toast and the finish are delayed by 200 ms on the
                // avatar view's queue.
                if (promptInfo != null) {
                    avatarImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showPromptToast(PRISAccountModify.this,
                                    promptInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 200);
                } else {
                    ToastUtils.showToast(PRISAccountModify.this,
                            R.string.user_info_modify_successfully_text);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        }

        @Override
        public void onTextSummarized(int requestId, int total_page,
                String txtSummary) {
            // On failure the edited userInfo is not returned, and the result is RESULT_CANCELED.
            if (saveRequestId == requestId) {
                saveRequestId = -1;
                dismissLoadingDialog();

                ToastUtils
                        .showToast(
                                PRISAccountModify.this,
                                R.string.user_info_modify_failture_text);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    private void showAvatarSourceDialog() {
        CustomListDialog.showList(PRISAccountModify.this,
                R.string.setting_user_profile, R.array.icon_change,
                new CustomListDialog.DialogListener() {

                    @Override
                    public void onItemSelected(int which) {
                        // Index 0 goes through the storage permission request before the gallery.
                        // Index 1 opens the camera directly. Any other index does nothing.
                        switch (which) {
                            case 0:
                                requestGalleryPermission();
                                break;
                            case 1:
                                takePhoto();
                                break;

                        }
                    }
                });
    }

    // check weather the user input is changed
    private boolean hasChanges() {
        // Starts from the avatar flag; a gender differing from the one shown at start also marks a
        // change.
        boolean changed = avatarChanged;
        int cheakGenderId = 0;
        if (femaleSelected.getVisibility() == View.VISIBLE) {
            cheakGenderId = R.id.gender_female;
        }

        else if (maleSelected.getVisibility() == View.VISIBLE) {
            cheakGenderId = R.id.gender_male;
        }
        // With no starting gender, picking one is not compared here, though submitProfile would
        // still save it.
        if (-1 != selectedGenderId) {
            if (cheakGenderId != selectedGenderId) {
                changed = true;
            }
        }
        // Validation runs before the changed check, so an invalid nickname blocks saving even when
        // the avatar or gender changed. It shows a toast and reports no changes.
        String nickname = nicknameEdit.getEditableText().toString();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(PRISAccountModify.this,
                    R.string.pris_account_modify_empty_toast_text);
            return false;
        }

        if (!TextUtils.isEmpty(nickname) && nickname.length() < 2) {
            ToastUtils
                    .showToast(
                            PRISAccountModify.this,
                            R.string.pris_account_modify_nickname_cannot_less_than_two);

            return false;
        }

        // Later checks only look for further differences, so an earlier change returns right away.
        if (changed) {
            return true;
        }

        if (!nicknameEdit.getEditableText().toString()
                .equals(userInfo.getNickname()))

        {
            return true;
        }

        // The stored birthday is formatted exactly as setUpViews did, and the strings are
        // compared. An unset birthday gives "", which matches an empty field.
        String birthdayText1 = "";
        if (userInfo.getBirthday() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            birthdayText1 = format.format(userInfo
                    .getBirthday());
        }

        if (!birthdayText1.equals(birthdayText.getText().toString())) {
            return true;
        }

        String oldAddres = this.addressText.getText().toString();

        // An empty address field never counts as a change, matching submitProfile, which keeps the
        // old address when the field is empty.
        if (!TextUtils.isEmpty(oldAddres)
                && !oldAddres.equals(this.userInfo
                        .getAddress())) {
            return true;
        }
 
        // The intro is compared exactly, so even added whitespace counts as a change.
        if (!introEdit.getEditableText().toString()
                .equals(userInfo.getIntro())) {
            return true;
        }
        return false;
    }

    private long getBirthdayMillis() {
        // An empty field yields 0, the same value setUpViews treats as "no birthday" (it
        // formats only values greater than 0).
        String birthdayText1 = birthdayText.getText().toString();
        String[] temp;
        // Stays 0 when the field is empty.
        long millis = 0;
        if (!TextUtils.isEmpty(birthdayText1)) {
            // Starts from the current time and overwrites only year, month and day, so the time of
            // day in the result is when this runs.
            Calendar calendar = Calendar.getInstance();
            int year = 0;
            int month = 0;
            int day = 0;

            temp = birthdayText1.split("-");
            if (temp != null) {
                // Assumes the field holds three dash-separated numbers, which onDateSet and
                // setUpViews always write.
                year = Integer.valueOf(temp[0]);
                month = Integer.valueOf(temp[1]) - 1;
                day = Integer.valueOf(temp[2]);

                // For "2001-3-9": YEAR 2001, MONTH 2, DAY_OF_MONTH 9, then converted to epoch
                // milliseconds in the default time zone.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                millis = calendar.getTimeInMillis();
            }
        }

        return millis;
    }

    private void requestGalleryPermission() {
        // Only a grant leads on to the gallery. A denial does nothing, a rationale resumes the
        // request, and a settings requirement calls execute on the given service.
        PermissionHelper build = PermissionHelper.Builder.create()
                .setPermissions(PermissionGroup.STORAGE).setContext(this)
                .setCallback(new PermissionHelper.Callback() {

                    @Override
                    public void onGranted() {
                        pickFromGallery();
                    }

                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onRationale(Rationale rationale) {

                        rationale.resume();
                    }

                    @Override
                    public void onSettingRequired(SettingService service) {

                        service.execute();
                    }
                }).build();
        build.requestPermissions();

    }

    private void pickFromGallery() {

        // Starting the picker can throw, for example when no activity handles the intent. The
        // exception is printed and the screen stays as it was.
        try {
            Intent intent = PhotoUtil.createPickImageIntent();
            startActivityForResult(intent, CAM_GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void takePhoto() {
        try {
            Intent intent = PhotoUtil.createCameraIntent();
            startActivityForResult(intent, CAM_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any step, including the crop, leaves the current avatar unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Gallery and camera results both lead to the crop screen, and the crop result leads to
        // decoding. Codes not listed are ignored.
        switch (requestCode) {

            case CAM_GALLERY_REQUEST_CODE:
                onGalleryResult(data);
                break;
            case CAM_PHOTO_REQUEST_CODE:
                onCameraResult(data);
                break;
            case REQUEST_CODE_CROP:
                onCropResult(data);
                break;
        }
    }

    /**
     * The crop activity returns its output path in the "return_path_extra" string extra read by
     * onCropResult.
     */
    private void cropImage(String path) {
        Intent intent = NeteaseImageCropActivity.createIntent(this, path);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    private void onCameraResult(Intent data) {
        // No path, for example when the camera wrote nothing, means no crop and no avatar change.
        String path = PhotoUtil.getImagePath(this, data);
        if (!TextUtils.isEmpty(path)) {
            cropImage(path);
        }
    }

    private void onGalleryResult(Intent data) {
        // The gallery URI is resolved to a file path first; an empty result stops the flow here.
        String path = PhotoUtil.getRealPathFromUri(this, data);
        if (!TextUtils.isEmpty(path)) {
            cropImage(path);
        }
    }

    private void onCropResult(Intent data) {
        // Nothing happens unless the crop returned a path to an existing file.
        final String returnPath = data
                .getStringExtra("return_path_extra");

        if (!TextUtils.isEmpty(returnPath)) {
            if (new File(returnPath).exists()) {
                // Decoding runs off the UI thread, and the result is posted back with
                // runOnUiThread, since views may only be touched there.
                decodeThread = new Thread() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = BitmapFactory
                                .decodeFile(returnPath);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The flag and path are set only when the decoded object differs
                                // from the current one. A freshly decoded bitmap is a new object,
                                // so in practice each successful crop counts as a change.
                                if (PRISAccountModify.this.avatarBitmap != bitmap) {
                                    PRISAccountModify.this.avatarPath = returnPath;
                                    avatarChanged = true;
                                }
                                PRISAccountModify.this.avatarBitmap = bitmap;
                                // avatarImage is null once releaseResources has run, so a decode
                                // that finishes after destruction does not touch the view.
                                if (avatarImage != null) {
                                    avatarImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                };
                decodeThread.start();

            }
        }

    }

    /**
     * Distinct request codes let onActivityResult tell the gallery, camera and crop results apart.
     */
    private static final int CAM_GALLERY_REQUEST_CODE = 2;
    private static final int CAM_PHOTO_REQUEST_CODE = 3;
    private static final int REQUEST_CODE_CROP = 4;

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // Month is shifted back to 1-based and no padding is added. Year 2001, monthOfYear 2 and
        // day 9 give "2001-3-9", which getBirthdayMillis and DatePickerFragment split on "-".
        birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    private void showAddressPicker(String provice, String city) {
        try {
            JSONArray array = new JSONArray(
                    "[{'name':'北京市','districts':['东城区','西城区','朝阳区','丰台区','石景山区','海淀区','门头沟区','房山区','通州区','顺义区','昌平区','大兴区','怀柔区','平谷区','密云县','延庆县']},{'name':'天津市','districts':['和平区','河东区','河西区','南开区','河北区','红桥区','东丽区','西青区','津南区','北辰区','武清区','宝坻区','滨海新区','宁河县','静海县','蓟县']},{'name':'河北省','districts':['石家庄市','唐山市','秦皇岛市','邯郸市','邢台市','保定市','张家口市','承德市','沧州市','廊坊市','衡水市']},{'name':'山西省','districts':['太原市','大同市','阳泉市','长治市','晋城市','朔州市','晋中市','运城市','忻州市','临汾市','吕梁市']},{'name':'内蒙古自治区','districts':['呼和浩特市','包头市','乌海市','赤峰市','通辽市','鄂尔多斯市','呼伦贝尔市','巴彦淖尔市','乌兰察布市','兴安盟','锡林郭勒盟','阿拉善盟']},{'name':'辽宁省','districts':['沈阳市','大连市','鞍山市','抚顺市','本溪市','丹东市','锦州市','营口市','阜新市','辽阳市','盘锦市','铁岭市','朝阳市','葫芦岛市']},{'name':'吉林省','districts':['长春市','吉林市','四平市','辽源市','通化市','白山市','松原市','白城市','延边朝鲜族自治州']},{'name':'黑龙江省','districts':['哈尔滨市','齐齐哈尔市','鸡西市','鹤岗市','双鸭山市','大庆市','伊春市','佳木斯市','七台河市','牡丹江市','黑河市','绥化市','大兴安岭地区']},{'name':'上海市','districts':['黄浦区','徐汇区','长宁区','静安区','普陀区','闸北区','虹口区','杨浦区','闵行区','宝山区','嘉定区','浦东新区','金山区','松江区','青浦区','奉贤区','崇明县']},{'name':'江苏省','districts':['南京市','无锡市','徐州市','常州市','苏州市','南通市','连云港市','淮安市','盐城市','扬州市','镇江市','泰州市','宿迁市']},{'name':'浙江省','districts':['杭州市','宁波市','温州市','嘉兴市','湖州市','绍兴市','金华市','衢州市','舟山市','台州市','丽水市']},{'name':'安徽省','districts':['合肥市','芜湖市','蚌埠市','淮南市','马鞍山市','淮北市','铜陵市','安庆市','黄山市','滁州市','阜阳市','宿州市','六安市','亳州市','池州市','宣城市']},{'name':'福建省','districts':['福州市','厦门市','莆田市','三明市','泉州市','漳州市','南平市','龙岩市','宁德市']},{'name':'江西省','districts':['南昌市','景德镇市','萍乡市','九江市','新余市','鹰潭市','赣州市','吉安市','宜春市','抚州市','上饶市']},{'name':'山东省','districts':['济南市','青岛市','淄博市','枣庄市','东营市','烟台市','潍坊市','济宁市','泰安市','威海市','日照市','莱芜市','临沂市','德州市','聊城市','滨州市','菏泽市']},{'name':'河南省','districts':['郑州市','开封市','洛阳市','平顶山市','安阳市','鹤壁市','新乡市','焦作市','濮阳市','许昌市','漯河市','三门峡市','南阳市','商丘市','信阳市','周口市','驻马店市','省直辖县级行政区划']},{'name':'湖北省','districts':['武汉市','黄石市','十堰市','宜昌市','襄阳市','鄂州市','荆门市','孝感市','荆州市','黄冈市','咸宁市','随州市','恩施土家族苗族自治州','省直辖县级行政区划']},{'name':'湖南省','districts':['长沙市','株洲市','湘潭市','衡阳市','邵阳市','岳阳市','常德市','张家界市','益阳市','郴州市','永州市','怀化市','娄底市','湘西土家族苗族自治州']},{'name':'广东省','districts':['广州市','韶关市','深圳市','珠海市','汕头市','佛山市','江门市','湛江市','茂名市','肇庆市','惠州市','梅州市','汕尾市','河源市','阳江市','清远市','东莞市','中山市','潮州市','揭阳市','云浮市']},{'name':'广西壮族自治区','districts':['南宁市','柳州市','桂林市','梧州市','北海市','防城港市','钦州市','贵港市','玉林市','百色市','贺州市','河池市','来宾市','崇左市']},{'name':'海南省','districts':['海口市','三亚市','三沙市','省直辖县级行政区划']},{'name':'重庆市','districts':['市辖区','县']},{'name':'四川省','districts':['成都市','自贡市','攀枝花市','泸州市','德阳市','绵阳市','广元市','遂宁市','内江市','乐山市','南充市','眉山市','宜宾市','广安市','达州市','雅安市','巴中市','资阳市','阿坝藏族羌族自治州','甘孜藏族自治州','凉山彝族自治州']},{'name':'贵州省','districts':['贵阳市','六盘水市','遵义市','安顺市','毕节市','铜仁市','黔西南布依族苗族自治州','黔东南苗族侗族自治州','黔南布依族苗族自治州']},{'name':'云南省','districts':['昆明市','曲靖市','玉溪市','保山市','昭通市','丽江市','普洱市','临沧市','楚雄彝族自治州','红河哈尼族彝族自治州','文山壮族苗族自治州','西双版纳傣族自治州','大理白族自治州','德宏傣族景颇族自治州','怒江傈僳族自治州','迪庆藏族自治州']},{'name':'西藏自治区','districts':['拉萨市','日喀则市','昌都地区','山南地区','那曲地区','阿里地区','林芝地区']},{'name':'陕西省','districts':['西安市','铜川市','宝鸡市','咸阳市','渭南市','延安市','汉中市','榆林市','安康市','商洛市']},{'name':'甘肃省','districts':['兰州市','嘉峪关市','金昌市','白银市','天水市','武威市','张掖市','平凉市','酒泉市','庆阳市','定西市','陇南市','临夏回族自治州','甘南藏族自治州']},{'name':'青海省','districts':['西宁市','海东市','海北藏族自治州','黄南藏族自治州','海南藏族自治州','果洛藏族自治州','玉树藏族自治州','海西蒙古族藏族自治州']},{'name':'宁夏回族自治区','districts':['银川市','石嘴山市','吴忠市','固原市','中卫市']},{'name':'新疆维吾尔自治区','districts':['乌鲁木齐市','克拉玛依市','吐鲁番地区','哈密地区','昌吉回族自治州','博尔塔拉蒙古自治州','巴音郭楞蒙古自治州','阿克苏地区','克孜勒苏柯尔克孜自治州','喀什地区','和田地区','伊犁哈萨克自治州','塔城地区','阿勒泰地区','自治区直辖县级行政区划']},{'name':'台湾','districts':['台湾']},{'name':'香港','districts':['香港']},{'name':'澳门','districts':['澳门']},{'name':'海外','districts':['海外']}]");
            // A LinkedHashMap keeps provinces in the array's order, which is the order the picker
            // receives them. A repeated name would replace the earlier entry's district list.
            LinkedHashMap<String, ArrayList<String>> cities = new LinkedHashMap<String, ArrayList<String>>();
            int i = 0;
            for (i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // An entry without a districts array still gets a province key with an empty list.
                JSONArray Subarray = object.optJSONArray("districts");
                ArrayList<String> dArrayList = new ArrayList<String>();
                if (Subarray != null && Subarray.length() > 0) {
                    int j = 0;
                    for (j = 0; j < Subarray.length(); j++) {
                        String string = Subarray.get(j).toString();
                        dArrayList.add(string);
                    }

                }
                cities.put(object.optString("name"), dArrayList);
            }
            AddressPicker picker = new AddressPicker(this, cities);
            // Both parts must be present for preselection, matching the split in onClick.
            if (!TextUtils.isEmpty(provice) && !TextUtils.isEmpty(city)) {
                picker.setSelectedAddress(provice, city);
            }
            picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {

                @Override
                public void onAddressPicked(String province, String city) {
                    // Writes the "province,city" form that onClick splits and submitProfile saves
                    // as the address.
                    addressText.setText(province + "," + city);
                }

            });
            picker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
