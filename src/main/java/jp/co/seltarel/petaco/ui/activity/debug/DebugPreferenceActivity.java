/*
 * Builds a debug screen in code with five titled categories of clickable rows. Each row's listener
 * either calls a server API, opens a table viewer, dumps or resets stored preferences, shows
 * display metrics, crashes the app, or starts a sticker editor or viewer. Both sticker rows use
 * request code 1. onActivityResult then takes the first returned sticker, asks how many times to
 * post it, and hands that count to RepeatPostStickerCallback, which keeps posting. The activity
 * reference held in a field is shared by every anonymous listener and by showInputDialog.
 */
package jp.co.seltarel.petaco.ui.activity.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.opportunity.LocalPreferences;
import jp.co.seltarel.petaco.opportunity.StartupTasks;
import jp.co.seltarel.petaco.gcm.GcmRegistrar;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * デバッグ情報
 *
 */
@SuppressWarnings("deprecation")
public class DebugPreferenceActivity extends PreferenceActivity {

    /**
     * Assigned first thing in onCreate, so it is set before any listener, dialog or result handler
     * below can read it.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Paints the window background white behind the preference list that setPreferenceScreen
        // installs later.
        getWindow().getDecorView().setBackgroundResource(android.R.color.white);

        // スクロール位置を保存
        int scrollPosition = getListView().getFirstVisiblePosition();

        // Preference screen.
        final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Api checker
        PreferenceCategory collectionCategory = new PreferenceCategory(this);
        // Every category header uses this same layout resource id. Change it in all five places to
        // keep the headers consistent.
        collectionCategory.setLayoutResource(2130903209);
        collectionCategory.setTitle("API Checker");
        // Each category joins root before any row is added to it; the same order is kept for all
        // five categories.
        root.addPreference(collectionCategory);

        // 設定情報取得テスト
        addClickPreference(collectionCategory, "Call getSetting", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Only onSuccess is overridden, so every other outcome follows ApiCallback's own
                // handling. On success the whole response is shown as its toString() text.
                ApiCallback callback = new ApiCallback(1) {
                    @Override
                    public final boolean onSuccess(CommonReadableObject data) {

                        DialogUtil.showAlert(data.toString(), null);

                        return true;
                    }
                };

                // The request actually sent is fetchAllUpdates. The alert appears later from the
                // callback, not when the row is tapped.
                ServerApi.getInstance().fetchAllUpdates(callback);
                return true;
            }
        });

        // Database Viewer
        PreferenceCategory dbViewerCategory = new PreferenceCategory(this);
        dbViewerCategory.setLayoutResource(2130903209);
        dbViewerCategory.setTitle("Database Viewer");
        root.addPreference(dbViewerCategory);

        // Each Database Viewer row builds the same intent from ImageEditorLauncher with the
        // application context and differs only in the "table" extra, "user" here. The intent is
        // started through activity.
        addClickPreference(dbViewerCategory, "User", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "user");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Board", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "board");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Sticker", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "sticker");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Itemset", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "itemset");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Item", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "item");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Page", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "page");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Comment", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "comment");
                activity.startActivity(i);

                return true;
            }
        });

        addClickPreference(dbViewerCategory, "Achievement", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent i = ImageEditorLauncher.createDatabaseIntent(AppGlobalApplication.getInstance());
                i.putExtra("table", "achievement");
                activity.startActivity(i);

                return true;
            }
        });

        // Shared preference
        PreferenceCategory sharedPreferenceCategory = new PreferenceCategory(this);
        sharedPreferenceCategory.setLayoutResource(2130903209);
        sharedPreferenceCategory.setTitle("SharedPreferences");
        root.addPreference(sharedPreferenceCategory);

        addClickPreference(sharedPreferenceCategory, "LocalUser", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each entry becomes one "key:value" line; for example, key k holding 3 gives
                // "k:3\n". An empty map gives an empty alert. The same text goes to both the alert
                // and the debug log.
                Map<String, ?> map = UserSettings.getInstance().getAllSettings();
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    sb.append(String.format("%s:%s\n", entry.getKey(), entry.getValue()));
                }

                DialogUtil.showAlert(sb.toString(), null);

                Logger.debug(sb.toString());

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Oppotunity", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Same dump as the LocalUser row, but read from LocalPreferences.getAll().
                final Map<String, ?> map = LocalPreferences.getInstance().getAll();
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, ?> entry : map.entrySet()) {
                    sb.append(String.format("%s:%s\n", entry.getKey(), entry.getValue()));
                }

                DialogUtil.showAlert(sb.toString(), null);

                Logger.debug(sb.toString());

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Change AppNumberOfStart", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The EditText is pre-filled with the current count so the dialog shows it, and
                // the OK listener reads this same instance.
                final EditText text = new EditText(activity);
                text.setText(String.valueOf(AppPreferences2.getInstance().getAppStartCount()));

                showInputDialog("Change AppNumberOfStart", text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Parsed with Long.valueOf only when OK is pressed, so the field must hold
                        // a decimal integer such as 12. Dismissing the dialog any other way leaves
                        // the stored count as it was.
                        AppPreferences2.getInstance().setAppStartCount(Long.valueOf(text.getText().toString()));
                    }
                });

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Change AppNumberOfStartThisVersion", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                final EditText text = new EditText(activity);
                text.setText(String.valueOf(AppPreferences2.getInstance().getVersionStartCount()));

                showInputDialog("Change AppNumberOfStartThisVersion", text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flow as the row above, but for the per-version start count. The
                        // Reset Review Flags and Reset Recommend Flags rows also set this count to
                        // 0.
                        AppPreferences2.getInstance().setVersionStartCount(Long.valueOf(text.getText().toString()));
                    }
                });

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Force register GCM RegistrationId", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                GcmRegistrar registrar = GcmRegistrar.getInstance();

                // The ID is read before unregister() and again after it but before register(). The
                // two logged values therefore show the stored state around unregistering, not the
                // ID that register() produces.
                String oldRegId = new String(registrar.getRegistrationId());
                registrar.unregister();
                String newRegId = new String(registrar.getRegistrationId());
                registrar.register();

                Logger.debug("oldRegId:%s", new Object[]{oldRegId});
                Logger.debug("newRegId:%s", new Object[]{newRegId});

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Tutorial Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // clear SharedPreferences
                AppGlobalApplication.getInstance().getSettings().putBoolean("tutorial_complated", false);

                // The tutorial flag is written as false under the key "tutorial_complated",
                // spelled as stored, through the application's AppPreferences from getSettings().
                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Number Of Starts", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // clear SharedPreferences
                AppPreferences2.getInstance().setAppStartCount(0L);

                // Only the total start count is zeroed here; the per-version count is zeroed by
                // the review and recommend rows.
                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Notice Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // clear SharedPreferences
                AppPreferences.getInstance().putLong("latest_notice_id", 0L);

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Invitation Press Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                AppPreferences2 appPreferences = AppPreferences2.getInstance();

                // clear SharedPreferences
                appPreferences.setLastInvitePress(0L);
                // Both invitation values are zeroed together. setLastInvitePress takes a long and
                // setInvitePressTime an int.
                appPreferences.setInvitePressTime(0);

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Achievements and Unlocked Stickers Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                AppPreferences appPreferences = AppGlobalApplication.getInstance().getSettings();

                // clear SharedPreferences
                appPreferences.putString("achievements", "");
                // Both keys are overwritten with an empty string, not removed.
                appPreferences.putString("unlocked_sticker_memo_style", "");

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Review Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                AppPreferences2 appPreferences = AppPreferences2.getInstance();

                // clear SharedPreferences
                appPreferences.setVersionStartCount(0L);
                // Zeroing the version start count here touches the same value the recommend reset
                // and the Change AppNumberOfStartThisVersion row write.
                appPreferences.setReviewCompleted(false);
                appPreferences.setPreviewRefused(false);

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Recommend Flags", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                AppPreferences2 appPreferences = AppPreferences2.getInstance();

                // clear SharedPreferences
                appPreferences.setVersionStartCount(0L);
                appPreferences.setRecommendCompleted(false);
                appPreferences.setRecommendRefused(false);
                appPreferences.setRecommendShownAt(0L);

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        addClickPreference(sharedPreferenceCategory, "Reset Suggest Second Multi User Board", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A new StartupTasks is created and its run() is called directly in the click
                // handler. The toast appears only after run() returns.
                StartupTasks tasks = new StartupTasks();
                tasks.run();

                DialogUtil.showToast("finished.", Toast.LENGTH_SHORT);

                return true;
            }
        });

        // Hardware
        PreferenceCategory hardwareCategory = new PreferenceCategory(this);
        hardwareCategory.setLayoutResource(2130903209);
        hardwareCategory.setTitle("Hardware");
        root.addPreference(hardwareCategory);

        addClickPreference(hardwareCategory, "Display Information", new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Metrics are taken from the default display of this activity's WindowManager.
                WindowManager wm = activity.getWindowManager();
                Display display = wm.getDefaultDisplay();

                StringBuilder message = new StringBuilder();

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                String densityLabel = "";
                // Exact float comparison against five scaledDensity values; any other value, such
                // as 2.625, leaves the label empty. scaledDensity also carries the user's font
                // scale, so density 2.0 with font scale 1.15 gives 2.3 and no label.
                if (metrics.scaledDensity == 0.75f) {
                    densityLabel = "(ldpi)";
                } else if (metrics.scaledDensity == 1.0f) {
                    densityLabel = "(mdpi)";
                } else if (metrics.scaledDensity == 1.5f) {
                    densityLabel = "(hdpi)";
                } else if (metrics.scaledDensity == 2.0f) {
                    densityLabel = "(xhdpi)";
                } else if (metrics.scaledDensity == 3.0f) {
                    densityLabel = "(xxhdpi)";
                }

                // Each value is formatted with %s, so floats print in Float.toString form. For
                // example, scaledDensity 1.5 prints "density : 1.5(hdpi)" and an xdpi of 480
                // prints "xdpi : 480.0".
                message.append(String.format("widthPixel : %s\n", metrics.widthPixels))
                        .append(String.format("widthHeight : %s\n", metrics.heightPixels))
                        .append(String.format("xdpi : %s\n", metrics.xdpi))
                        .append(String.format("ydpi : %s\n", metrics.ydpi))
                        .append(String.format("density : %s%s\n", metrics.scaledDensity, densityLabel))
                        .append(String.format("refreshRate : %s", display.getRefreshRate()));

                DialogUtil.showAlert(message.toString(), null);

                return true;
            }
        });

        // Otheres
        PreferenceCategory otheresCategory = new PreferenceCategory(this);
        otheresCategory.setLayoutResource(2130903209);
        otheresCategory.setTitle("Otheres");
        root.addPreference(otheresCategory);

        //クラッシュさせる
        addClickPreference(otheresCategory, "Force to crash", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The exception leaves the click handler uncaught on the main thread, which ends
                // the app's process.
                throw new RuntimeException("force crash!");
            }
        });

        addClickPreference(otheresCategory, "Create Schedules", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Request code 1 routes the editor's result to onActivityResult, where the
                // returned stickers feed the repeat-post dialog.
                activity.startActivityForResult(
                        ImageEditorLauncher.createStickerEditorIntent(activity,
                                -99999L,
                                ImageEditorLauncher.getDefaultOptions()
                                ), 1);

                return true;
            }
        });

        addClickPreference(otheresCategory, "Create Memos", new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                BoardManager2 manager = AppGlobalApplication.getBoardManager();
                // The viewer opens only when the page cache holds at least one board, and it opens
                // the board at index 0. With an empty cache the tap does nothing but still returns
                // true.
                if (manager.getPageCache().getPageCount() != 0) {
                    Board board = manager.getPageCache().getPageAt(0);
                    // Shares request code 1 with Create Schedules, so both results go through the
                    // same branch of onActivityResult.
                    activity.startActivityForResult(ImageEditorLauncher.createStickerViewerIntent(activity, board.getId()),
                            1);
                }

                return true;
            }
        });

        // Nothing above appears on screen until root is installed here; the earlier steps only
        // build the tree.
        setPreferenceScreen(root);

        // スクロール位置を復元
        getListView().invalidateViews();
        // Reapplies the first-visible position read before the screen was built. invalidateViews
        // asks the list to redraw its rows before the selection is set.
        getListView().setSelection(scrollPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity with the application object on every resume, including on return
        // from the viewer or editor launched above.
        AppGlobalApplication.getInstance().setCurrentActivity(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ボタン追加
    private void addClickPreference(PreferenceCategory category, String title, OnPreferenceClickListener clickListener) {

        // Each row is an empty nested PreferenceScreen used as a titled clickable item. Every
        // listener passed in returns true, except Force to crash, which throws.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        screen.setTitle(title);
        screen.setOnPreferenceClickListener(clickListener);

        category.addPreference(screen);
    }

    //テキスト入力付きダイアログ(OK)
    public final void showInputDialog(String title, final EditText text, final OnClickListener listener) {
        // Built on activity. The passed listener runs only for OK, and there is no cancel button,
        // so dismissing the dialog any other way runs nothing.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(title);
        alert.setView(text);
        alert.setPositiveButton("OK", listener);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 is handled, and resultCode is not checked. The branch acts whenever
        // the returned Intent carries a non-empty "stickers" list.
        switch (requestCode) {
            case 1:
                // A null Intent or a missing extra gives null, and an empty list is skipped too,
                // so no dialog appears in those cases. Only the first sticker is used even when
                // several come back.
                List<Sticker> _list = data != null ? data.<Sticker>getParcelableArrayListExtra("stickers") : null;
                if (_list != null && _list.size() > 0) {
                    final Sticker sticker = _list.get(0);
                    final EditText text = new EditText(this);
                    // The number input type limits the keyboard to digits. On OK the text is still
                    // parsed with Integer.valueOf, so the field must hold digits within int range.
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    new AlertDialog.Builder(this).setTitle("Number of post stickers")
                            .setView(text)
                            .setPositiveButton("OK", new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    int postCount = Integer.valueOf(text.getText().toString());

                                    // A count of 0 posts nothing. A count of 12 makes the first
                                    // post here and hands 12 to the callback, which posts the
                                    // rest, for 12 posts in total.
                                    if (postCount > 0) {
                                        // The callback gets this activity, the value 1 that it
                                        // passes on to ApiCallback, the count, and the sticker to
                                        // post again.
                                        AppGlobalApplication.getBoardManager().postSticker(
                                                new RepeatPostStickerCallback(DebugPreferenceActivity.this, 1, postCount, sticker),
                                                sticker);
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
                break;
            default:
                break;
        }

        // The superclass call comes after the request-code branch, so it runs for every result,
        // handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
