/*
 * Lets the user edit a profile (nickname, gender, intro, five labels and avatar) handed in through
 * start, and returns the result to the caller. onCreate reads the UserInfo and an optional bitmap
 * from the extras, registers an observer with TaskManager and fills the views. Text watchers, the
 * gender spinner and any successful sub-activity result set the shared dirty flag. Avatar changes
 * run as a chain of sub-activities: camera (request 2) or gallery (3) leads to the crop screen
 * (4), whose bitmap becomes avatarBitmap. Saving copies the fields into userInfo, shows a progress
 * dialog and calls updateUserInfo; the observer posts the outcome to a Handler, which either
 * finishes with RESULT_OK or shows a toast.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.framework.ActivityEx;
import com.netease.image.ImageManager;
import com.netease.image.video.ActivityCropImage;
import com.netease.lib.user.GenderConverter;
import com.netease.pris.AccountObserver;
import com.netease.pris.R;
import com.netease.pris.TaskManager;
import com.netease.pris.graphics.ImageUtils;
import com.netease.pris.atom.userinfo.UserInfo;

public class PRISActivityUserInfoModify extends ActivityEx implements
        TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final int MODE_ALTERNATE = 1;

    private static final int MODE_DEFAULT = 0;

    private static final String TAG = "PRISActivityUserInfoModify";

    /**
     * Dialog ids passed to showDialog and built in onCreateDialog.
     */
    static final int DIALOG_PROGRESS = 0;

    static final int DIALOG_CANCEL_CONFIRM = 1;

    /**
     * Packs the profile and the current avatar bitmap under the two keys onCreate reads back. The
     * bitmap may be null. The request code is the caller's own, and it comes back with the
     * RESULT_OK set by UpdateHandler.
     */
    public static void start(Activity activity, int request,
            UserInfo userInfo, Bitmap avatarBitmap) {
        Intent intent = new Intent(activity, PRISActivityUserInfoModify.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_userinfo_value", userInfo);
        bundle.putParcelable("data", avatarBitmap);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, request);
    }

    ImageView avatarView;

    /**
     * Holds either the bitmap passed in or the last cropped image. It is uploaded only when
     * avatarChanged is set, returned to the caller on success and recycled in releaseViews.
     */
    Bitmap avatarBitmap;

    /**
     * Set only by a successful crop. It decides whether saveUserInfo uploads avatarBitmap, and it
     * stops a late URL load in IconLoadCallback from overwriting the new image.
     */
    boolean avatarChanged = false;

    /**
     * Built with this activity so it can reach handler. It is registered in onCreate and removed
     * in onDestroy.
     */
    private AccountObserver userInfoListener = new UserInfoChangeListener(this);

    private TextView nameView;

    private TextView genderView;

    private TextView changeIconView;

    private EditText nicknameEdit;

    private Spinner genderSpinner;

    private EditText introEdit;

    /**
     * Filled by initViews in layout order. saveUserInfo reads all five, whether or not they are
     * empty.
     */
    private EditText[] labelEdits = new EditText[5];

    private TextView saveButton;

    private TextView cancelButton;

    UserInfo userInfo = null;

    /**
     * Decides whether cancel and back ask for confirmation instead of closing at once.
     */
    boolean dirty = false;

    /**
     * Display strings from R.array.genders; spinner positions index straight into this array.
     */
    private String[] genderOptions;

    @Override
    public void afterTextChanged(Editable s) {
        dirty = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    final void onTakePhotoClicked() {
        takePhoto();
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int pos, long id) {
        dirty = true;
        // The chosen display string is converted back to its stored form and written into userInfo
        // immediately, unlike the text fields, which are copied only on save.
        userInfo.setGender(GenderConverter.toStoredGender(this,
                genderOptions[pos]));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Copies the form into userInfo: the nickname only when editable, the intro always, and the
     * labels by clearing the list and passing each of the five field texts to addLabel in order.
     * It then shows the progress dialog and starts the update. The avatar is passed only after a
     * successful crop, otherwise null. The outcome arrives later through userInfoListener and
     * handler.
     */
    final void saveUserInfo() {
        if (userInfo.isNicknameEditable()) {
            userInfo.setNickname(nicknameEdit.getEditableText().toString());
        }
        userInfo.setIntro(introEdit.getEditableText().toString());
        userInfo.clearLabels();
        for (int i = 0; i < labelEdits.length; i++) {
            userInfo.addLabel(labelEdits[i].getEditableText().toString());
        }

        showDialog(DIALOG_PROGRESS);
        TaskManager.getInstance().updateUserInfo(userInfo,
                avatarChanged ? avatarBitmap : null, null);
    }

    /**
     * Leaves at once when nothing changed; otherwise the confirm dialog lets the user save,
     * discard or stay.
     */
    private void handleCancel() {
        if (dirty) {
            showDialog(DIALOG_CANCEL_CONFIRM);
        } else {
            finish();
        }
    }

    /**
     * The chosen item index is mapped to camera or gallery by IconChangeListener.
     */
    private void showIconChooser() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_user_profile)
                .setItems(getResources().getStringArray(R.array.icon_change),
                        new IconChangeListener(this)).show();
    }

    private void takePhoto() {
        Intent takePictureFromCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 2 routes the result to handleCameraResult.
        startActivityForResult(takePictureFromCameraIntent, 2);
    }

    /**
     * On success the camera returns a bitmap in its "data" extra, which is forwarded to the crop
     * screen under request code 4. Cancels and other result codes do nothing.
     */
    void handleCameraResult(int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                Bitmap bitmap = (Bitmap) bundle.get("data");
                Intent intent = new Intent(PRISActivityUserInfoModify.this,
                        ActivityCropImage.class);
                Bundle extras = new Bundle();
                extras.putParcelable("data", bitmap);
                intent.putExtras(extras);
                startActivityForResult(intent, 4);
                bitmap.recycle();
                break;
            case RESULT_CANCELED:
            default:
                break;
        }
    }

    /**
     * Decodes the file without scaling and opens the crop screen under request code 4, so the
     * result reaches handleCropResult.
     */
    void cropPhotoFile(String sourcePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        ActivityCropImage.startCrop(PRISActivityUserInfoModify.this,
                4,
                bitmap);

    }

    /**
     * A successful crop replaces avatarBitmap, shows it through ImageUtils.scaleForDisplay and
     * sets avatarChanged so that saving uploads it. Any other result keeps the previous avatar.
     */
    void handleCropResult(int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                avatarBitmap = (Bitmap) bundle.getParcelable("data");
                avatarView.setImageBitmap(ImageUtils.scaleForDisplay(avatarBitmap));
                avatarChanged = true;
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the picked content URI to a file path through the MediaStore DATA column. It
     * decodes that file, scales it to 256x256 with ImageUtils.scaleBitmap and opens the crop
     * screen under code 4. A null cursor or an empty result leaves the avatar unchanged, and the
     * finally block closes the cursor on every path.
     */
    void handleGalleryResult(int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                Uri mImageCaptureUri = data.getData();
                String[] filePathColumn = {
                    MediaStore.Images.Media.DATA
                };
                Cursor cursor = this.getContentResolver().query(mImageCaptureUri,
                        filePathColumn,
                        null,
                        null,
                        null);
                try {

                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            String sourcePath = cursor.getString(0);
                            Bitmap oBitmap = BitmapFactory.decodeFile(sourcePath);
                            ActivityCropImage.startCrop(PRISActivityUserInfoModify.this,
                                    4,
                                    ImageUtils.scaleBitmap(oBitmap,
                                            256,
                                            256));
                        }
                    }
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                break;
            case RESULT_CANCELED:
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result marks the form dirty before routing, including the intermediate
        // camera and gallery steps.
        if (resultCode == RESULT_OK) {
            dirty = true;
        }
        // Request codes: 2 is the camera, 3 the gallery and 4 the crop screen.
        switch (requestCode) {
            case 3:
                handleGalleryResult(resultCode, data);
                break;
            case 2:
                handleCameraResult(resultCode, data);
                break;
            case 4:
                handleCropResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header button falls through to the save case, so it acts exactly like the save
            // button.
            case R.id.head_button:
            case R.id.ui_userinfo_modify_save:
                // do update
                saveUserInfo();
                break;
            case R.id.ui_userinfo_modify_cancel:
                handleCancel();
                break;
            case R.id.ui_userinfo_modify_icon_change:
                showIconChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_userinfo_modify);

        // Registered before the extras are read, so onDestroy removes it even when the screen
        // closes at once for a missing UserInfo.
        TaskManager.getInstance().addObserver(userInfoListener);

        Bundle bundle = getIntent().getExtras();
        userInfo = (UserInfo) bundle.getParcelable("extra_userinfo_value");
        avatarBitmap = (Bitmap) bundle.getParcelable("data");

        // Without a UserInfo there is nothing to edit, so the screen closes before any view is set
        // up.
        if (userInfo == null) {
            finish();
        } else {
            genderOptions = getResources().getStringArray(R.array.genders);
            initViews();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Shown by saveUserInfo and removed by UpdateHandler once the outcome arrives.
            case DIALOG_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.update_userinfo_wait_dialot_message));
                pd.setOnDismissListener(new ProgressDismissListener(this));
                break;
            // All three buttons share cancelDialogListener, which tells them apart by the which
            // argument.
            case DIALOG_CANCEL_CONFIRM:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_dialog_pointout)
                        .setTitle(R.string.user_cancel_dialog_title)
                        .setMessage(R.string.user_cancel_dialog_message_text)
                        .setPositiveButton(R.string.user_cancel_dialog_positive_btn_text,
                                cancelDialogListener)
                        .setNeutralButton(R.string.user_cancel_dialog_negative_btn_text,
                                cancelDialogListener)
                        .setNegativeButton(R.string.user_cancel_dialog_netrual_btn_text,
                                cancelDialogListener)
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        releaseViews();
        // Once the observer is removed, later update results no longer reach handler.
        TaskManager.getInstance().removeObserver(userInfoListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back with unsaved edits is consumed and opens the confirm dialog; otherwise the default
    // handling applies.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && dirty) {
            showDialog(DIALOG_CANCEL_CONFIRM);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner listener is attached only between onResume and onPause, so gender changes
        // count as edits only while the screen is in the foreground.
        genderSpinner.setOnItemSelectedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        genderSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Returns the position of an exact match in genderOptions, or 0 for an empty or unmatched
     * string. For example, with two options, a string equal to the second gives 1 and any other
     * string gives 0.
     */
    private int findGenderIndex(String gender) {
        int i = 0;
        if (!TextUtils.isEmpty(gender)) {
            for (int len = genderOptions.length; i < len; i++) {
                if (genderOptions[i].equals(gender)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void initViews() {
        setTitle(R.string.userinfo_modify_activity_title);
        View headButton = findViewById(R.id.head_button);
        headButton.setOnClickListener(this);

        // userimage
        avatarView = (ImageView) findViewById(R.id.ui_userinfo_modify_icon_image);
        // With no bitmap passed in, the avatar is loaded from its URL at 48x48 through ImageManager,
        // and IconLoadCallback receives it with the key.
        if (avatarBitmap == null) {

            // The key builder is shared with IconLoadCallback, which empties it when the image
            // arrives.
            StringBuilder key = new StringBuilder();
            ImageManager.getInstance().loadImage(key, 1,
                    userInfo.getAvatarUrl(), new IconLoadCallback(this, key), 48, 48, 1);
        } else {
            avatarView.setImageBitmap(avatarBitmap);
        }

        nameView = (TextView) findViewById(R.id.ui_userinfo_modify_icon_name);
        genderView = (TextView) findViewById(R.id.ui_userinfo_modify_icon_gender);
        // The stored gender is converted to its display form before it is shown.
        genderView.setText(GenderConverter.toDisplayGender(this,
                userInfo.getGender()));
        changeIconView = (TextView) findViewById(R.id.ui_userinfo_modify_icon_change);
        changeIconView.setOnClickListener(this);

        // nickname
        nicknameEdit = (EditText) findViewById(R.id.ui_userinfo_modify_nickname);
        // Only an editable nickname is prefilled and length-limited; saveUserInfo copies the field
        // only then.
        if (userInfo.isNicknameEditable()) {

            nameView.setText(userInfo.getNickname());

            InputFilter[] textFilters = new InputFilter[1];
            textFilters[0] = new InputFilter.LengthFilter(
                    userInfo.getNicknameMaxLength());
            nicknameEdit.setFilters(textFilters);
            nicknameEdit.setText(userInfo.getNickname());
            nicknameEdit.setSelection(0);
        }
        // The watcher is attached even when the nickname is not editable and the field was left
        // empty.
        nicknameEdit.addTextChangedListener(this);

        // gender
        genderSpinner = (Spinner) findViewById(R.id.ui_userinfo_modify_gender);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                genderOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setVisibility(View.VISIBLE);
        genderSpinner.setPrompt(getString(R.string.gender_select_dialog_title));
        // The gender is converted to display form first so it can match genderOptions. Passing
        // false selects the item without animation.
        genderSpinner.setSelection(
                findGenderIndex(GenderConverter.toDisplayGender(this,
                        userInfo.getGender())), false);

        // intro
        introEdit = (EditText) findViewById(R.id.ui_userinfo_modify_intro);
        // Only an editable intro gets the length limit and the watcher. The text is set either
        // way, and for an editable intro this setText already fires the watcher.
        if (userInfo.isIntroEditable()) {
            InputFilter[] textFilters = new InputFilter[1];
            textFilters[0] = new InputFilter.LengthFilter(
                    userInfo.getIntroMaxLength());
            introEdit.setFilters(textFilters);
            introEdit.addTextChangedListener(this);
        }
        introEdit.setText(userInfo.getIntro());

        // labels
        labelEdits[0] = (EditText) findViewById(R.id.ui_userinfo_modify_label1);
        labelEdits[1] = (EditText) findViewById(R.id.ui_userinfo_modify_label2);
        labelEdits[2] = (EditText) findViewById(R.id.ui_userinfo_modify_label3);
        labelEdits[3] = (EditText) findViewById(R.id.ui_userinfo_modify_label4);
        labelEdits[4] = (EditText) findViewById(R.id.ui_userinfo_modify_label5);
        // One filter array is shared by all five label fields, and all of them use the label
        // length limit.
        InputFilter[] textFilters = new InputFilter[1];
        textFilters[0] = new InputFilter.LengthFilter(userInfo.getLabelMaxLength());
        String[] labels = userInfo.getLabels();
        // Labels are copied into the fields in order; with fewer labels than fields, the remaining
        // fields stay empty.
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labelEdits[i].setText(labels[i]);
            }
        }
        for (int i = 0; i < labelEdits.length; i++) {
            labelEdits[i].setFilters(textFilters);
            labelEdits[i].addTextChangedListener(this);
        }

        // buttons
        saveButton = (TextView)findViewById(R.id.ui_userinfo_modify_save);
        saveButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.ui_userinfo_modify_cancel);
        cancelButton.setOnClickListener(this);

        // Reset last so that text set during setup, such as the intro, does not count as an edit.
        dirty = false;
    }

    /**
     * Request code 3 is routed to handleGalleryResult.
     */
    final void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 3);
    }

    /**
     * Drops the view references and recycles avatarBitmap, which may be the caller's bitmap or a
     * cropped one.
     */
    private void releaseViews() {
        avatarView = null;
        nameView = null;
        genderView = null;
        changeIconView = null;
        nicknameEdit = null;
        genderSpinner = null;
        introEdit = null;
        labelEdits[0] = null;
        labelEdits[1] = null;
        labelEdits[2] = null;
        labelEdits[3] = null;
        labelEdits[4] = null;
        saveButton = null;
        cancelButton = null;
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    /**
     * Shared by all three buttons of the unsaved-edits dialog.
     */
    DialogInterface.OnClickListener cancelDialogListener = new CancelDialogClickListener(
            this);

    /**
     * Created along with the activity on its main thread, so update results posted by the observer
     * are handled on that thread.
     */
    Handler handler = new UpdateHandler(this);

    /**
     * Item 0 of the avatar chooser takes a photo, item 1 picks one from the album.
     */
    static class IconChangeListener implements DialogInterface.OnClickListener {
        private final PRISActivityUserInfoModify activity;

        IconChangeListener(PRISActivityUserInfoModify activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                activity.onTakePhotoClicked();
            } else if (which == 1) {
                activity.pickImage();
            }
        }
    }

    /**
     * The unsaved-edits dialog: the positive button saves, the neutral one leaves without saving,
     * the negative one stays on the screen.
     */
    static class CancelDialogClickListener implements DialogInterface.OnClickListener {
        private final PRISActivityUserInfoModify activity;

        CancelDialogClickListener(PRISActivityUserInfoModify activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                activity.saveUserInfo();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                activity.finish();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * The answer to updateUserInfo goes to the handler: what 1 with the saved info, what 2 on
     * failure.
     */
    static class UserInfoChangeListener extends AccountObserver {
        private final PRISActivityUserInfoModify activity;

        UserInfoChangeListener(PRISActivityUserInfoModify activity) {
            this.activity = activity;
        }

        @Override
        public void onUserInfoUpdated(int taskId, boolean success, UserInfo info) {
            if (activity.handler != null) {
                // The returned info travels as msg.obj and may be null; UpdateHandler then falls
                // back to the activity's own copy.
                activity.handler.obtainMessage(success ? 1 : 2, info).sendToTarget();
            }
        }
    }

    /**
     * The progress dialog is built again the next time it is shown.
     */
    static class ProgressDismissListener implements DialogInterface.OnDismissListener {
        private final PRISActivityUserInfoModify activity;

        ProgressDismissListener(PRISActivityUserInfoModify activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            activity.removeDialog(DIALOG_PROGRESS);
        }
    }

    /**
     * Shows the avatar loaded from its URL unless the views were released or a cropped image
     * already replaced it, then empties the shared key builder. A null bitmap leaves the current
     * image in place.
     */
    static class IconLoadCallback extends ImageManager.IBitmapCbCancelable {
        private final PRISActivityUserInfoModify activity;
        private final StringBuilder key;

        IconLoadCallback(PRISActivityUserInfoModify activity, StringBuilder key) {
            this.activity = activity;
            this.key = key;
        }

        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            if (bitmap != null && activity.avatarView != null && !activity.avatarChanged) {
                activity.avatarView.setImageBitmap(bitmap);
            }
            this.key.setLength(0);
        }
    }

    /**
     * A saved profile closes the screen and hands the info and avatar back to the caller, as
     * PRISActivityUserInfo reads them; a failure keeps the edits and says so.
     */
    static class UpdateHandler extends Handler {
        private final PRISActivityUserInfoModify activity;

        UpdateHandler(PRISActivityUserInfoModify activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, results are dropped without touching the dialogs.
            if (activity.isFinishing()) {
                return;
            }
            // The progress dialog is removed for both success and failure.
            activity.removeDialog(DIALOG_PROGRESS);
            if (msg.what == 1) {
                Intent data = new Intent();
                data.putExtra("extra_userinfo_value",
                        msg.obj instanceof UserInfo ? (UserInfo) msg.obj : activity.userInfo);
                data.putExtra("data", activity.avatarBitmap);
                activity.dirty = false;
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.user_info_modify_failture_text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
