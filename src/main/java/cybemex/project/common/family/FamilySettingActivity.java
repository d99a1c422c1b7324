/*
 * Shows a family's settings screen and saves edits to its name, short name, description and image.
 * The family id and light info come from the launching intent and fill the fields. The owner gets
 * the expanded edit area and a transfer button; anyone else gets a quit button. Saving validates
 * the three text fields, fetches an upload token, uploads any newly picked local image first, and
 * then sends the update with the stored url and key. Images are chosen through an action sheet, a
 * runtime permission request and the application's picker module, whose result arrives in
 * onImagePicked. finish() drops subscriptions and sets a flag that a running upload reads as its
 * cancellation signal.
 */
package cybemex.project.common.family;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.qiniu.android.storage.UploadOptions;
import com.tbruyelle.rxpermissions.RxPermissions;

import cybemex.project.MainApplication;
import cybemex.project.common.activity.LockAbleActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.events.FamilyEvents;
import cybemex.project.common.family.model.FamilyLightInfo;
import cybemex.project.common.prefs.FamilyMsgShieldPrefs;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.ActionSheetDialog;
import cybemex.project.common.view.CornerShapeLayout;
import cybemex.project.common.view.TitleView;
import cybemex.thirdparty.qiniu.QiNiuManager;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 家族设置
 */

public class FamilySettingActivity extends LockAbleActivity implements View.OnClickListener {

    private static final String TAG = "FamilySettingActivity";

    /**
     * Wraps the loose strings in a FamilyLightInfo and delegates to startWithInfo. An empty
     * familyId returns before anything is built.
     */
    public static void start(Context context, String familyId, String familyName, String familyShortName, String familyDesc, String familyImage) {
        if (TextUtils.isEmpty(familyId)) return;
        FamilyLightInfo info = new FamilyLightInfo();
        info.familyName = familyName;
        info.familyDesc = familyDesc;
        info.familyShortName = familyShortName;
        info.familyImage = familyImage;
        startWithInfo(context, familyId, info);
    }

    /**
     * The extra keys "FAMILY_ID" and "FAMILY_LIGHT_INFO" must match the ones readIntentExtras
     * reads. An empty id starts nothing.
     */
    public static void startWithInfo(Context context, String familyId, FamilyLightInfo info) {
        if (TextUtils.isEmpty(familyId)) return;
        Intent intent = new Intent(context, FamilySettingActivity.class);
        intent.putExtra("FAMILY_ID", familyId);
        intent.putExtra("FAMILY_LIGHT_INFO", info);
        context.startActivity(intent);
    }

    /**
     * onActivityResult checks for these request codes and hands matching results to the picker
     * module instead of handling them here.
     */
    private static final int REQUEST_CAMERA = 61110;
    private static final int REQUEST_PICKER = 61111;
    private static final int REQUEST_CROP = 69;

    private TitleView titleView;
    private Button exitButton;
    private Button saveButton;

    private Switch shieldMsgSwitch = null;

    private boolean pendingFlag = false;

    private View editContainer = null;
    private ImageView editSwitch = null;
    private View detailContainer = null;

    /**
     * detailExpanded tracks whether detailContainer is visible and flips only when the rotation
     * ends. animating makes toggleDetailPanel ignore taps while the 300 ms rotation runs.
     */
    private boolean detailExpanded = false;
    private boolean animating = false;
    /**
     * Kept in a field so releaseResources can cancel the rotation if it is still running when the
     * screen finishes.
     */
    private Animator rotateAnimator;

    //编辑三件套-名称/简称/宣言
    private EditText nameEdit;
    private EditText shortNameEdit;
    private EditText introduceEdit;

    //图片上传
    private View placeholderView = null;
    private ImageView familyImageView = null;
    private CornerShapeLayout uploadImageLayout;
    private View addImageView = null;
    private ProgressBar loadingBar;
    private RxPermissions permissions;
    private ActionSheetDialog imageSourceDialog;
    /**
     * Built lazily by initPickerOptions and reused by both the camera picker and the gallery
     * picker.
     */
    private WritableMap pickerOptions;

    //逻辑数据
    private String familyName = "";
    /**
     * These text fields start from the intent's light info and are overwritten by validated input.
     * familyImage is also overwritten by a successful upload's url. submitFamilyInfo sends exactly
     * these values.
     */
    private String familyShortName = "";
    private String familyDesc = "";
    private String familyImage = "";
    /**
     * Stays empty until an upload returns a non-empty key; it is sent alongside familyImage in
     * updateFamily.
     */
    private String uploadedImageKey = "";
    private String localImagePath = "";
    private FamilyLightInfo lightInfo;

    private String familyId = "";

    /**
     * Set by finish() when an upload is in progress. The upload's UploadOptions callback returns
     * it, which Qiniu checks as its cancellation signal.
     */
    private boolean pendingFinish = false;

    /**
     * True only between showUploadProgress and hideUploadProgress; finish() reads it to decide
     * whether to set pendingFinish.
     */
    private boolean uploading = false;

    @Override
    protected void onActivityWindowInitFinish() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order of these calls matters. Permissions are created before any dialog can use
        // them. readIntentExtras runs before initViews because populateFields reads the fields it
        // sets. The loading setup waits for the first draw.
        super.onCreate(savedInstanceState);
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        setContentView(R.layout.layout_activity_family_setting);
        permissions = new RxPermissions(this);
        Intent intent = this.getIntent();
        readIntentExtras(intent);
        initViews();
        registerEventListeners();
        executeActivityDrawFinish(() -> {
            initLoading(ScreenUtils.dpToPx(45), 0, 0, 0);
        });
    }

    /**
     * Each subscription is keyed by mActivityKey, so RxHelper.cancel(mActivityKey) in finish()
     * removes them all together. A family exit or disband event closes this screen.
     */
    private void registerEventListeners() {
        RxHelper
                .create(mActivityKey, FamilyEvents.FamilyExitedEvent.class)
                .setCallback(event -> {
                    finish();
                }).execute();

        RxHelper.create(mActivityKey, FamilyEvents.FamilyDisbandedEvent.class).setCallback(event -> {
            finish();
        }).execute();

        RxHelper
                .create(mActivityKey, FamilyEvents.FamilyExitedEvent.class).setCallback(event -> {
            finish();
        }).execute();
    }

    /**
     * Copies the parcelled light info into the working fields that populateFields shows and
     * submitFamilyInfo later sends.
     */
    private void readIntentExtras(Intent intent) {
        this.familyId = intent.getStringExtra("FAMILY_ID");
        lightInfo = intent.getParcelableExtra("FAMILY_LIGHT_INFO");
        familyName = lightInfo.familyName;
        familyShortName = lightInfo.familyShortName;
        familyDesc = lightInfo.familyDesc;
        familyImage = lightInfo.familyImage;

    }

    private void initViews() {
        this.titleView = (TitleView) this.findViewById(R.id.id_family_setting_title);
        this.titleView.setTitle(R.string.string_family_setting_title);
        this.titleView.setActionBack(view -> finish());

        this.shieldMsgSwitch = (Switch) this.findViewById(R.id.id_family_shield_msg_switch);
        // The listener is attached before the initial setChecked, so restoring the stored value
        // can trigger it and write the same value back to the prefs.
        this.shieldMsgSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            FamilyMsgShieldPrefs.setShieldEnabled(this, aBoolean);
        });
        this.shieldMsgSwitch.setChecked(FamilyMsgShieldPrefs.isShieldEnabled(this));

        this.editContainer = findViewById(R.id.id_family_edit_container);
        this.detailContainer = this.findViewById(R.id.id_family_detail_container);
        this.editSwitch = (ImageView) this.findViewById(R.id.id_family_edit_switch);
        familyImageView = (ImageView) this.findViewById(R.id.id_family_image);
        // The detail panel starts hidden with detailExpanded false. A later toggle therefore
        // rotates the switch 0 to 90 and then shows the panel.
        this.detailContainer.setVisibility(View.GONE);
        this.editSwitch.setOnClickListener(this);

        nameEdit = (EditText) this.findViewById(R.id.id_family_name_edittext);
        shortNameEdit = (EditText) this.findViewById(R.id.id_family_short_name_edittext);
        introduceEdit = (EditText) this.findViewById(R.id.id_family_introduce_edittext);
        uploadImageLayout = (CornerShapeLayout) this.findViewById(R.id.id_family_upload_image);
        // Applies the same 6 dp radius to all four corners of the upload area; postInvalidate asks
        // it to redraw with the new corners.
        float leng = ScreenUtils.dpToPx(6);
        uploadImageLayout.setBottomLeftRadius(leng);
        uploadImageLayout.setTopLeftRadius(leng);
        uploadImageLayout.setBottomRightRadius(leng);
        uploadImageLayout.setTopRightRadius(leng);
        uploadImageLayout.postInvalidate();
        loadingBar = (ProgressBar) this.findViewById(R.id.id_family_image_loading);
        uploadImageLayout.setOnClickListener(this);
        addImageView = findViewById(R.id.id_family_add);

        this.saveButton = (Button) this.findViewById(R.id.id_family_btn_save);
        this.saveButton.setOnClickListener(this);
        this.exitButton = (Button) this.findViewById(R.id.id_family_btn_exit);

        // For the owner, toggleDetailPanel runs at once, so the detail panel opens after the first
        // 300 ms rotation. The exit button is relabelled as transfer.
        if (FamilyMemo.iMemo.isOwner()) {
            editContainer.setVisibility(View.VISIBLE);
            toggleDetailPanel();
            this.exitButton.setText(MessageUtils.getString(R.string.string_family_transfer));
            // The lock is added and released around a synchronous start of the members screen.
            this.exitButton.setOnClickListener(v -> {
                this.addLockViewRect(this.exitButton);
                FamilyMembersActivity.startMemberView(this, this.familyId);
                this.removeLockViewRect(this.exitButton);
            });
        } else {
            editContainer.setVisibility(View.GONE);
            // Locks the exit button until the quitFamily callback returns; both branches release
            // it on the UI thread. On success it clears the family memo, turns off message
            // shielding and notifies the React Native side. It then passes a FamilyExitedEvent to
            // RxHelper.cancel, the same event type this screen subscribes to in
            // registerEventListeners.
            this.exitButton.setOnClickListener(v -> {
                this.addLockViewRect(this.exitButton);
                GroupApi.quitFamily((result, err) -> this.runOnUiThreadSafely(() -> {
                    if (err != null) {
                        runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(err.getMessage()));
                    } else {
                        RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_quit_family_success)).run();
                        FamilyMemo.ClearFamilyMemo();
                        FamilyMsgShieldPrefs.setShieldEnabled(this, false);
                        UnifiedBridgeHelper.SendQuitFamilyToRn();
                        RxHelper.cancel(new FamilyEvents.FamilyExitedEvent());
                    }
                    this.removeLockViewRect(exitButton);
                }));
            });
        }

        populateFields();
    }

    /**
     * Fills nothing when lightInfo is null. With no image url the add placeholder stays visible;
     * otherwise the placeholder is hidden and the image is loaded. Any exception is printed and
     * ignored, which can leave the fields partly filled.
     */
    private void populateFields() {
        try {
            if (lightInfo != null) {
                nameEdit.setText(familyName);
                shortNameEdit.setText(familyShortName);
                introduceEdit.setText(familyDesc);
                if (TextUtils.isEmpty(this.familyImage)) {
                    addImageView.setVisibility(View.VISIBLE);
                } else {
                    addImageView.setVisibility(View.GONE);
                    ImageLoader.load(this, familyImage, familyImageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the image-source dialog, cancels a running rotation and clears the picker module's
     * result collector. It then sets permissions to null, so the dialog's sheet-item handlers skip
     * their permission request after the screen finishes.
     */
    private void releaseResources() {
        dismissImageSourceDialog();
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        try {
            MainApplication.getInstance().getPickerModule().clearResultCollector();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.permissions = null;
    }

    @Override
    public void finish() {
        // super.finish() comes first, then subscriptions and resources are released. If an upload
        // is running, uploading is cleared and pendingFinish is set for the upload's cancellation
        // callback.
        super.finish();
        RxHelper.cancel(mActivityKey);
        releaseResources();
        //pending finish
        if (uploading) {
            uploading = false;
            pendingFinish = true;
        }
    }

    /**
     * The action sheet is built once and reused. The camera item requests CAMERA and the gallery
     * item requests READ_EXTERNAL_STORAGE. A grant opens the matching picker; a denial shows a
     * toast. Both items skip the request when permissions is null, which is its state after
     * releaseResources.
     */
    private void showImageSourceDialog() {
        if (imageSourceDialog == null) {
            imageSourceDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(MessageUtils.getString(R.string.string_image_pick_from_camera)
                            , ActionSheetDialog.SheetItemColor.Blue, (v) -> {
                                if (permissions != null) {
                                    permissions.request(Manifest.permission.CAMERA)
                                            .subscribeOn(AndroidSchedulers.mainThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe((bool) -> {
                                                if (bool) {
                                                    openCameraPicker();
                                                } else {
                                                    runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_permission_camera_error)));
                                                }
                                            });
                                }
                            }).addSheetItem(MessageUtils.getString(R.string.string_image_pick_from_phone),
                                    ActionSheetDialog.SheetItemColor.Blue,
                                    (v) -> {
                                        if (permissions != null) {
                                            permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    .subscribeOn(AndroidSchedulers.mainThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe((bool) -> {
                                                        if (bool) {
                                                            openGalleryPicker();
                                                        } else {
                                                            runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.permission_read_store_error)));
                                                        }
                                                    });
                                        }
                                    }
                            );
        }
        // Guards against calling show twice on an already visible dialog when the upload area is
        // tapped again.
        if (!imageSourceDialog.isShowing()) {
            imageSourceDialog.show();
        }
    }

    private void dismissImageSourceDialog() {
        if (imageSourceDialog != null) {
            imageSourceDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the upload area, the edit switch and the save button are routed here; the exit
        // button has its own click lambda set in initViews.
        int id = v.getId();
        if (id == R.id.id_family_upload_image) {
            this.showImageSourceDialog();
        } else if (id == R.id.id_family_edit_switch) {
            this.toggleDetailPanel();
        } else if (id == R.id.id_family_btn_save) {
            this.validateAndSave();
        }
    }

    /**
     * Passes a FamilyInfoUpdatedEvent to RxHelper.cancel, the same call shape used with
     * FamilyExitedEvent after quitting.
     */
    private void notifyFamilyChanged() {
        RxHelper.cancel(new FamilyEvents.FamilyInfoUpdatedEvent());
    }

    /**
     * Sends the current field values plus uploadedImageKey. The result is handled on the UI
     * thread, and the blocking loading shown by validateAndSave is dismissed on both success and
     * error.
     */
    private void submitFamilyInfo() {
        GroupApi.updateFamily(this.familyName, this.familyShortName,
                this.familyDesc, this.familyImage, this.uploadedImageKey, (res, err) -> {
                    this.runOnUiThreadSafely(() -> {
                        if (err == null) {
                            RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_action_success)).run();
                            this.notifyFamilyChanged();
                        } else {
                            RunnableFactory.createMsgToastRunnable(err.getMessage()).run();
                        }
                        this.dismissBlockLoading();
                    });
                });
    }

    /**
     * Checks name, short name and description in that order and stores each into its field as soon
     * as it passes. A later failure therefore returns with the earlier fields already changed; for
     * example, a valid name with an invalid short name updates familyName but keeps the old
     * familyShortName. Blocking loading appears only after all three pass. A token is fetched even
     * when no new image was picked.
     */
    private void validateAndSave() {
        String tempFamilyName = this.nameEdit.getText().toString();
        Log.i(TAG, "handleSave: tempFamilyName bytes()" + tempFamilyName.getBytes().length);
        //校验名字
        if (!FamilyBadgeLoader.isValidName(tempFamilyName)) {
            this.removeLockViewRect(this.saveButton);
            return;
        } else {
            this.familyName = tempFamilyName;
        }
        String tempFamilyShortName = this.shortNameEdit.getText().toString();
        if (!FamilyBadgeLoader.isValidShortName(tempFamilyShortName)) {
            this.removeLockViewRect(this.saveButton);
            return;
        } else {
            this.familyShortName = tempFamilyShortName;
        }
        String tempFamilyDesc = this.introduceEdit.getText().toString();
        if (!FamilyBadgeLoader.isValidDesc(tempFamilyDesc)) {
            this.removeLockViewRect(this.saveButton);
            return;
        } else {
            this.familyDesc = tempFamilyDesc;
        }
        this.showBlockLoading();
        ApiManager.getDefaultUploadToken((token, err) -> this.runOnUiThreadSafely(() -> {
            if (err == null) {
                // A response without error but with an empty token is treated as a network error,
                // and the save stops here.
                if (TextUtils.isEmpty(token.token)) {
                    RunnableFactory.createNetworkErrorRunnable().run();
                    this.dismissBlockLoading();
                } else {
                    if (TextUtils.isEmpty(localImagePath)) {
                        this.submitFamilyInfo();
                    } else {
                        // On upload success, submitFamilyInfo sends the url and key that
                        // uploadImage just stored. On failure, only the loading is dismissed and
                        // no update is sent.
                        uploadImage(localImagePath, token.token, () -> {
                            this.submitFamilyInfo();
                        }, () -> {
                            this.runOnUiThreadSafely(() -> {
                                this.dismissBlockLoading();
                            });
                        });
                    }
                }
            } else {
                RunnableFactory.createMsgToastRunnable(err.getMessage()).run();
                this.dismissBlockLoading();
            }
        }));
    }

    /**
     * Rotates editSwitch from 0 to 90 degrees when the panel is collapsed and from 90 back to 0
     * when it is expanded, over 300 ms. The visibility change and the flip of detailExpanded
     * happen only in onAnimationEnd. Android also calls onAnimationEnd after a cancel, so a
     * cancelled rotation still flips the state.
     */
    private void toggleDetailPanel() {
        if (!this.animating) {
            animating = true;
            float startValue = 0;
            float endValue = 90;
            if (detailExpanded) {
                startValue = 90;
                endValue = -0;
            } else {
                startValue = 0;
                endValue = 90;
            }
            rotateAnimator = ObjectAnimator.ofFloat(this.editSwitch, View.ROTATION, startValue, endValue);
            rotateAnimator.setDuration(300);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (detailExpanded) {
                        detailContainer.setVisibility(View.GONE);
                    } else {
                        detailContainer.setVisibility(View.VISIBLE);
                    }
                    detailExpanded = !detailExpanded;
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            rotateAnimator.start();
        }
    }

    //native pick
    private void openGalleryPicker() {
        // Opens the gallery through the application's picker module with the shared options. Only
        // resolve acts, by passing the result to onImagePicked. Every reject overload is empty, so
        // a cancelled or failed pick leaves the current image as it is. Exceptions from the module
        // are printed.
        try {
            initPickerOptions();
            MainApplication.getInstance().getPickerModule().openPickerWithActivity(pickerOptions, new Promise() {
                @Override
                public void resolve(@javax.annotation.Nullable Object value) {
                    FamilySettingActivity.this.onImagePicked(value);
                }

                @Override
                public void reject(String code, String message) {

                }

                @Override
                public void reject(String code, Throwable e) {

                }

                @Override
                public void reject(String code, String message, Throwable e) {

                }

                @Override
                public void reject(String message) {

                }

                @Override
                public void reject(Throwable e) {

                }
            }, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCameraPicker() {
        // Works like openGalleryPicker but opens the camera. Only resolve reaches onImagePicked,
        // and any rejection leaves the image unchanged.
        try {
            initPickerOptions();
            MainApplication.getInstance().getPickerModule().openCameraWithActivity(pickerOptions, new Promise() {
                @Override
                public void resolve(@javax.annotation.Nullable Object value) {
                    FamilySettingActivity.this.onImagePicked(value);
                }

                @Override
                public void reject(String code, String message) {

                }

                @Override
                public void reject(String code, Throwable e) {

                }

                @Override
                public void reject(String code, String message, Throwable e) {

                }

                @Override
                public void reject(String message) {

                }

                @Override
                public void reject(Throwable e) {

                }
            }, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPickerOptions() {
        // Builds the options only once: a single 150 by 150 cropped image. This size matches the
        // 150 by 150 preview load in onImagePicked.
        if (pickerOptions == null) {
            pickerOptions = Arguments.createMap();
            pickerOptions.putInt("width", 150);
            pickerOptions.putInt("height", 150);
            pickerOptions.putBoolean("cropping", true);
            pickerOptions.putString("cropperTintColor", "#2D1C4C");
            pickerOptions.putBoolean("multiple", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three picker request codes are forwarded. If the picker module is null, the
        // result is logged and dropped.
        if (requestCode == REQUEST_PICKER || requestCode == REQUEST_CAMERA || requestCode == REQUEST_CROP) {
            if (MainApplication.getInstance().getPickerModule() != null) {
                MainApplication.getInstance().getPickerModule().onActivityResult(this, requestCode, resultCode, data);
            } else {
                Logger.d("FamilySettingActivity", "onActivityResult: getPickerModule==null");
            }
        }
    }

    /**
     * Expects the picker result to be a ReadableMap with a "path" entry. A path that fails
     * isValidImagePath is ignored without any message. A null or wrongly typed value throws and
     * shows the image error toast instead.
     */
    public void onImagePicked(@javax.annotation.Nullable Object value) {
        this.runOnUiThreadSafely(() -> {
            try {
                String path = ((ReadableMap) value).getString("path");
                if (FamilyBadgeLoader.isValidImagePath(path)) {
                    //选择结果合法
                    Log.i(TAG, "resolve: path:" + path);
                    ImageLoader.loadWithSize(this, path, familyImageView, 150, 150);
                    try {
                        if (path.contains("file://")) {
                            path = path.replace("file://", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.localImagePath = path;
                    this.addImageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_image_filter_error)));
            }
        });
    }

    /**
     * Sets uploading together with the visible progress bar, so finish() can tell that an upload
     * is in progress.
     */
    private void showUploadProgress() {
        this.loadingBar.setVisibility(View.VISIBLE);
        uploading = true;
    }

    private void hideUploadProgress() {
        this.loadingBar.setVisibility(View.GONE);
        uploading = false;
    }

    /**
     * Shows progress and uploads the file with a null key and the given token. The completion runs
     * on the UI thread and hides the progress first. The UploadOptions progress handler does
     * nothing, and its cancellation callback returns pendingFinish.
     */
    private void uploadImage(String path, String token, Runnable onDone, Runnable onError) {
        showUploadProgress();
        QiNiuManager.UpLoadImage(path, null, token, (key, info, response) -> {
            this.runOnUiThreadSafely(() -> {
                hideUploadProgress();
                // A successful response must carry both "url" and "key". optString returns an
                // empty string for a missing entry, so either one being absent goes to the error
                // toast and onError. Only when both are present are familyImage and
                // uploadedImageKey updated and onDone run.
                if (info.isOK()) {
                    String url = response.optString("url");
                    String resKey = response.optString("key");
                    if (TextUtils.isEmpty(url)) {
                        RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_image_upload_error)).run();
                        if (onError != null) {
                            onError.run();
                        }
                        return;
                    } else if (TextUtils.isEmpty(resKey)) {
                        RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_image_upload_error)).run();
                        if (onError != null) {
                            onError.run();
                        }
                        return;
                    }
                    this.familyImage = url;
                    this.uploadedImageKey = resKey;
                    if(onDone != null){
                        onDone.run();
                    }
                } else {
                    // A failed upload reports the response text, shows the error toast and runs
                    // onError. The try block keeps a reporting exception from skipping those
                    // steps.
                    try {
                        ReportEventUtils.reportException(response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_family_image_upload_error)).run();
                    if (onError != null) {
                        onError.run();
                    }
                }
                Logger.d(TAG, "response=" + response);
            });
        }, new UploadOptions(null, null, false, (s, v) -> {
        }, () -> {
            //wait pending Finish
            return pendingFinish;
        }));
    }
}
