/*
 * Edits the user's display name and profile icon, where the icon is either an uploaded photo or a
 * built-in badge. The launch intent's transition_code picks a ScreenKind, which decides the logged
 * screen name, whether the terms link and the next and skip buttons show, and where proceed goes
 * after saving. Picking a photo, or choosing a badge from the icon menu, sets the hasPhoto,
 * photoChanged and defaultIconSet flags. save reads these flags to upload a photo and then update
 * the profile, log in with the chosen badge, update the name alone, or simply move on.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialWhomActivity;
import jp.co.seltarel.petaco.ui.widget.UserIconEdit;
import jp.co.seltarel.petaco.util.BitmapUtils;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.ImageCallback;
import jp.co.seltarel.petaco.util.ImagePicker;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * ユーザのプロファイル情報（ユーザ名、アイコン写真・バッジ）編集画面
 */
public class ProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    UserIconEdit userIcon = null;
    private EditText nameInput = null;
    /**
     * Set by pickerCallback, then read by save for the upload file and by updateProfile for
     * caching.
     */
    Uri imageUri = null;

    private ScreenKind transition = ScreenKind.NONE;
    ImagePicker photoPicker = null;
    /**
     * hasPhoto means the icon shown is a photo, photoChanged means a new photo awaits upload, and
     * defaultIconSet means a badge was chosen, with that badge held in defaultIcon.
     */
    boolean hasPhoto = false;
    boolean photoChanged = false;
    boolean defaultIconSet = false;
    BadgeType defaultIcon = null;

    /**
     * While true, further save calls return at once, and only the error handlers of the save
     * callbacks reset it.
     */
    boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);

        // 遷移元情報の取得
        Intent intent = getIntent();
        // A missing extra falls back to NONE's code, and fromCode then resolves the kind that
        // every later branch checks.
        int screenCode = ScreenKind.NONE.getCode();
        screenCode = intent.getIntExtra(
                "transition_code", screenCode);
        transition = ScreenKind.fromCode(screenCode);

        // ImagePicker
        this.photoPicker = new ImagePicker(this, this.pickerCallback);
        // The target sizes come from the edit diameter and the display diameter of the large user
        // icon.
        this.photoPicker.setTargetSize(
                getResources().getDimensionPixelSize(
                        R.dimen.user_icon_large_edit_diameter),
                getResources().getDimensionPixelSize(
                        R.dimen.user_icon_large_diameter), true);

        // transition and photoPicker are already set by now, so the overridden logStart, initViews
        // and getScreenName see the resolved kind.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void logStart() {
        String referer = null;
        // Only NONE, MENU and LIST get a referer, with NONE logged as "dialog", and every other
        // kind leaves it null and falls back to the default start log.
        switch (this.transition) {
        case NONE:
            referer = "dialog";
            break;
        case MENU:
            referer = "menu";
            break;
        case LIST:
            referer = "list";
            break;
        default:
            break;
        }

        if (StringChecks.isNullOrBlankText(referer)) {
            super.logStart();
        } else {
            logEventWithParams(getScreenName(), new ParamMap().with("referer",
                    referer));
        }
    }

    @Override
    protected final void initViews() {
        // ActionBar設定
        this.actionBar
                .setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setCustomView(R.layout.actionbar_base);

        ((TextView) this.findViewById(R.id.actionbar_title))
                .setText(R.string.profile_title);

        // アイコン
        Badge me = this.userManager.getUser();
        this.userIcon = (UserIconEdit) this.findViewById(R.id.icon_photo);
        this.userIcon.setUser(me);
        // Badge type 0 counts as no photo, and any other type counts as having one.
        if (me.getBadgeType() == 0) {
            this.hasPhoto = false;
        } else {
            this.hasPhoto = true;
        }

        // ユーザ名
        this.nameInput = (EditText) this.findViewById(R.id.name);
        String myName = this.userManager.getUserName();
        // Only a non-empty stored name is copied into the field.
        if (!myName.isEmpty()) {
            this.nameInput.setText(myName);
        }

        // 利用規約・スキップボタン
        switch (this.transition) {
        // Both splash entries are the first-run signup, so they show the terms link, swap the done
        // button for next and skip, and hide the title.
        case SPLASH_START:
        case SPLASH_INVITII_WITH_URL:
            TextView terms = (TextView) this.findViewById(R.id.terms);
            terms.setText(Html.fromHtml(this.getResources().getString(
                    R.string.general_terms_agreement)));
            terms.setVisibility(View.VISIBLE);
            terms.setOnClickListener(this);

            // スキップボタンを表示
            this.findViewById(R.id.next).setVisibility(View.VISIBLE);
            this.findViewById(R.id.skip).setVisibility(View.VISIBLE);
            this.findViewById(R.id.done).setVisibility(View.GONE);

            // タイトル
            this.findViewById(R.id.actionbar_title).setVisibility(View.GONE);

            // ボードが無く、ユーザ名・アイコンが未設定の場合はランダムなアイコンを設定する
            BoardManager boardManager = new BoardManager();
            // A brand-new user with no boards, a blank name and badge type 0 gets a random badge
            // shown at once, and defaultIconSet makes save send it even if nothing else changes.
            if (boardManager.getBoards().size() == 0
                    && StringChecks.isNullOrBlankText(me.getName())
                    && me.getBadgeType() == 0) {
                this.defaultIcon = BitmapUtils.randomBadge();
                me.setBadge(this.defaultIcon.getCode());
                this.userIcon.setUser(me);
                this.hasPhoto = false;
                this.photoChanged = false;
                this.defaultIconSet = true;
            }
            break;
        default:
            break;
        }

        super.initViews();
    }

    @Override
    protected final void initData() {
        // 各種イベントリスナ
        this.findViewById(R.id.done).setOnClickListener(this);
        this.findViewById(R.id.next).setOnClickListener(this);
        this.findViewById(R.id.skip).setOnClickListener(this);
        this.findViewById(R.id.icon_photo).setOnClickListener(this);

        super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are forwarded to the picker, which reports back through
        // pickerCallback.
        this.photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();

        // Splash flows close without the reverse slide animation, and all other entries close with
        // it.
        if (this.transition != ScreenKind.SPLASH_INVITII_WITH_URL && this.transition != ScreenKind.SPLASH_START) {
            this.overridePendingTransition(0,
                    R.anim.transition_default_in_reverse);
        }
    }

    @Override
    protected final String getScreenName() {
        // Splash entries log as the signup screen, and all others log as the profile settings
        // screen.
        if (this.transition == ScreenKind.SPLASH_INVITII_WITH_URL || this.transition == ScreenKind.SPLASH_START) {
            return "intro/signup";
        } else {
            return "settings/profile";
        }
    }

    private void save() {
        if (this.saving) return;
        this.saving = true;
        // 変更されているかチェック
        String newName = this.nameInput.getText().toString();
        // The "ok" event records y or n for whether the name differs from the stored one and
        // whether a new photo was picked.
        String nameStatus = newName.equals(this.userManager.getUserName()) ? "n" : "y";
        String badgeStatus = this.photoChanged ? "y" : "n";
        logEventWithParams("ok", new ParamMap().with("name", nameStatus).with(
                "badge", badgeStatus));

        // A new photo is uploaded first, and the parsed upload response is then passed to
        // updateProfile along with the name.
        if (this.photoChanged) { // 写真で変更
            final DialogUtil dialog = new DialogUtil(this.activity);
            dialog.showLoading(false);
            // アイコンからアップロード用ファイルを取得
            File iconFile = new File(this.imageUri.getPath());

            // アップロードコールバックを作成
            ApiCallback uploadCallback = new ApiCallback(1) {
                @Override
                public final boolean onSuccess(CommonReadableObject response)
                        throws DataNotFoundException, DataTypeMismatchException {
                    dialog.hideLoading();
                    String responseText = response
                            .getString("response_text");
                    String responseData = ImageEditorLauncher
                            .parseResponse(responseText);
                    // The parsed upload result becomes the image data sent together with the name.
                    updateProfile(responseData);
                    return true;
                }

                @Override
                public final boolean handleError(Message msg) throws InterruptedException {
                    dialog.hideLoading();
                    saving = false;
                    return super.handleError(msg);
                }
            };
            // 画像アップロード
            ServerApi.getInstance().uploadUserImage(uploadCallback, iconFile);

        } else if (this.defaultIconSet) { // 未定義・デフォルト

            // With a chosen badge, the name and badge go through loginWithSocialAccount, and
            // success moves on through proceed.
            if (this.defaultIcon != null) {
                ApiCallback profileCallback = new ApiCallback(1) {
                    @Override
                    public final boolean onSuccess(CommonReadableObject response)
                            throws DataNotFoundException,
                            DataTypeMismatchException, JSONException {
                        proceed();
                        return super.onSuccess(response);
                    }

                    @Override
                    public final boolean handleError(Message msg) throws InterruptedException {
                        saving = false;
                        return super.handleError(msg);
                    }
                };

                this.userManager.loginWithSocialAccount(
                        profileCallback,
                        this.nameInput.getText().toString(),
                        defaultIcon);
            }

        } else { // 写真で変更なし
            // 名前のみ変更された場合
            if (!newName.equals(this.userManager.getUserName())) {
                // Passing null image data means only the name is sent.
                updateProfile(null);
            } else {
                // 何も変更なし！
                proceed();
            }
        }
    }

    final void updateProfile(final String responseData) {
        final DialogUtil dialog = new DialogUtil(this.activity);
        dialog.showLoading(false);
        ApiCallback profileCallback = new ApiCallback(1) {
            @Override
            public final boolean onSuccess(CommonReadableObject response) {
                dialog.hideLoading();
                // Non-null data means a photo was uploaded, so the local file at imageUri is
                // cached under the user's badge.
                if (responseData != null) {
                    AnnounceManager.cacheImages(userManager.getUser().getBadge(),
                            imageUri.getPath());
                }
                proceed();
                return true;
            }

            @Override
            public final boolean handleError(Message msg) throws InterruptedException {
                dialog.hideLoading();
                saving = false;
                return super.handleError(msg);
            }
        };
        // The name is read from the field again here, so it reflects the text at the moment of
        // this call.
        this.userManager.login(
                profileCallback,
                this.nameInput.getText().toString(),
                responseData);
    }

    final void proceed() {
        switch (this.transition) {
        // First-run signup marks setup as done, creates the user's own board with an empty name
        // and colour C_001, and opens the tutorial when the board request responds.
        case SPLASH_START:
            // 初期表示OK
            settings.markInitialized();
            String boardName = "";
            boolean isMyboard = true;
            AppGlobalApplication.getManager().createBoard(
                    new ApiCallback(1) {
                        @Override
                        public final boolean onResponse(int status,
                                CommonReadableObject response) {
                            Activity activity = ProfileActivity.this.activity;
                            Intent intent = new Intent(
                                    activity,
                                    TutorialWhomActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP removes the activities above an
                            // existing tutorial instance instead of stacking another.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            return super.onResponse(status, response);
                        }
                    },
                    boardName,
                    PaletteColor.C_001,
                    isMyboard);
            break;
        case SPLASH_INVITII_WITH_URL:
            settings.markInitialized();
            // A launching URI carries the share channel in its f parameter and a user id in sig,
            // and without a URI the editor opens in tutorial mode with no inviter.
            Uri data = this.getIntent().getData();

            Intent imageEditorIntent = null;
            if (data != null) {
                ShareChannel sourceApp = ShareChannel.fromLabel(data
                        .getQueryParameter("f"));
                String userId = data.getQueryParameter("sig");
                imageEditorIntent = ImageEditorLauncher.createIntent(
                        this.activity, userId, TransitionType.TUTORIAL,
                        sourceApp);
            } else {
                imageEditorIntent = ImageEditorLauncher.createIntent(
                        this.activity, TransitionType.TUTORIAL);
            }
            startActivity(imageEditorIntent);
            finish();

            break;
        default:
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.terms:
            startActivity(ImageEditorLauncher.createTermsIntent(this.activity));
            break;
        case R.id.next:
            save();
            break;
        // Skip logs its own event and then falls through to done, so it saves just as done and
        // next do.
        case R.id.skip:
            logEvent("skip");
        case R.id.done:
            save();
            break;
        case R.id.icon_photo:
            List<String> items = new ArrayList<String>();
            items.add(this.getResources().getString(
                    R.string.profile_photo_camera));
            items.add(this.getResources()
                    .getString(R.string.profile_photo_gallery));
            // The third item reads "remove photo" when a photo exists and names the badge option
            // otherwise, and either choice arrives as index 2 below.
            if (this.hasPhoto) {
                items.add(this.getResources().getString(
                        R.string.profile_photo_remove));
            } else {
                items.add(this.getResources().getString(R.string.profile_icon));
            }

            String[] pickerOptions = items.toArray(new String[items.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.profile_photo);
            builder.setItems(pickerOptions, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int n) {
                    switch (n) {
                    case 0:
                        photoPicker.launchCamera();
                        break;
                    case 1:
                        photoPicker.launchGallery();
                        break;
                    case 2:
                        Badge me = userManager.getUser();
                        // When there is a photo or badge type 1, a random badge is picked;
                        // otherwise the next badge after the current one is taken, where current
                        // means the last choice or else the stored badge.
                        if (hasPhoto || me.getBadgeType() == 1) {
                            // 写真が登録されている場合はランダムなアイコン
                            defaultIcon = BitmapUtils.randomBadge();
                        } else { // 既存アイコン画像を次へ...
                            BadgeType curIcon = (defaultIcon == null) ? BadgeType.fromCode(me.getBadge()) : defaultIcon;
                            defaultIcon = BitmapUtils.nextBadge(curIcon);
                        }
                        // Only the view changes here, and nothing is sent until save runs with
                        // defaultIconSet true.
                        userIcon.setImageResource(defaultIcon.getSmallIconResId());
                        hasPhoto = false;
                        photoChanged = false;
                        defaultIconSet = true;
                        break;
                    default:
                        break;
                    }
                }
            });
            builder.show();
            break;
        default:
            break;
        }
    }

    // ImagePickerで選択された画像を受け取るコールバック
    private ImageCallback pickerCallback = new ImageCallback() {
        @Override
        public final void onImageSelected(Uri uri) {
            // The URI is stored at once, so save can upload it even before the preview has
            // decoded.
            ProfileActivity.this.imageUri = uri;
            final LoadedImage loadTarget = new LoadedImage();
            // The first task decodes the file into loadTarget, and the second then shows it, so a
            // failed decode leaves the old icon in place.
            IOTaskQueue.getInstance().postBitmapWithCallback(
                    new Runnable() {
                        @Override
                        public void run() {
                            Bitmap dummy = BitmapUtils.decodeFile(uri.getPath());
                            loadTarget.setBitmap(dummy);
                        }

                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            Bitmap result = loadTarget.getBitmap();
                            if (result != null) {
                                userIcon.setImage(result);
                            }
                        }
                    });
            // The flags change right away, so a save made before decoding finishes still uploads
            // the new photo.
            hasPhoto = true;

            photoChanged = true;
            defaultIconSet = false;
        }

        @Override
        public final void onImageFailed() {
            DialogUtil.showToast(R.string.error_general, Toast.LENGTH_SHORT);
        }

        @Override
        public final void onCancelled() {
        }
    };

}
