/*
 * Singleton that turns each app operation into one HttpConnection request: it picks a URL, adds
 * headers and parameters, then calls the HTTP verb, and the reply goes to the Handler passed in.
 * Callers such as CommentManager pass ApiCallback subclasses as that Handler. Every request starts
 * in createConnection, which sets the client header and disables caching; createAuthConnection
 * adds the session header from getHeaders. registerDevice, the form and terms methods, the uploads
 * and uploadFile use createConnection alone, so they carry no session header. onComplete clears
 * the singleton so that a later getInstance builds a new one.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.FileAttachment;
import jp.co.seltarel.petaco.net.HttpConnection;
import jp.co.seltarel.petaco.util.OnCompleteListener;
import jp.co.seltarel.petaco.util.StringChecks;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi implements OnCompleteListener {

    private static volatile ServerApi instance = null;

    private ServerApi() {
        // do nothing
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static final ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onComplete() {
        instance = null;
    }

    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The value is the session key and the hardware UUID joined by a slash, built fresh on
        // each call, so a changed session key takes effect on the next request.
        headers.put("X-PetacoS", String.format("%s/%s", UserSettings.getInstance().getSessionKey(), DeviceManager.getInstance().getHardwareUuid()));
        return headers;
    }

    // HELPERS

    private HttpConnection createConnection(String url, Handler handler, boolean multipart) {
        // Only non-multipart requests are labelled as JSON here; the image uploads and uploadFile
        // pass true and so get no content-type from this method.
        HttpConnection conn = new HttpConnection(url, handler, new HashMap<String, String>());
        if (!multipart) {
            Map<String, String> headers = new HashMap<>();
            headers.put("content-type", "application/json");
            conn.putHeaders(headers);
        }
        Map<String, String> requestInfo = new HashMap<>();
        // Client descriptor: android, the app version name, the two-letter language and
        // AppConfig.defaultTitle, joined by slashes.
        requestInfo.put("X-PetacoA", String.format("android/%s/%s/%s", AppPreferences2.getInstance().getVersionName(), DeviceManager.getInstance().getLanguage2(), AppConfig.defaultTitle));
        conn.putHeaders(requestInfo);
        // Applied to every request, authenticated or not.
        conn.disableCache();
        return conn;
    }

    private HttpConnection createAuthConnection(String url, Handler handler) {
        HttpConnection conn = createConnection(url, handler, false);
        // Added after the base headers, so every authenticated call carries both the session key
        // and the hardware id.
        conn.putHeaders(getHeaders());
        return conn;
    }

    public final void registerDevice(Handler handler, String deviceUuid) {
        // Built with createConnection, so registration carries no X-PetacoS session header; the
        // device fields go out as plain parameters in a POST.
        HttpConnection conn = createConnection(a_2.deviceUrl(), handler, false);
        conn.putParam("device_uuid", deviceUuid);
        if (!StringUtils.isEmpty(null))
            conn.putParam("nickname", null);
        if (!StringUtils.isEmpty(null))
            conn.putParam("country_iso", null);
        else
            conn.putParam("country_iso", DeviceManager.getInstance().getCountry2());
        conn.putParam("lang", DeviceManager.getInstance().getLanguage2());
        conn.putParam("os_version", DeviceManager.getInstance().getOsVersion());
        conn.putParam("os_name", "android");
        conn.post();
    }

    public final void fetchUser(Handler handler) {
        HttpConnection conn = createAuthConnection(a_2.userUrl(), handler);
        // fetchUser and fetchSettings both issue a PUT with no parameters, differing only in URL.
        conn.put();
    }

    public final void fetchSettings(Handler handler) {
        HttpConnection conn = createAuthConnection(a_2.sessionUrl(), handler);
        conn.put();
    }

    // SYNC

    public final void fetchUpdates(Handler handler, Long lastCheck) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        // Takes a boxed Long; fetchAllUpdates passes 0 as the since value.
        conn.putParam("since", lastCheck);
        conn.get();
    }

    public final void fetchAllUpdates(Handler handler) {
        fetchUpdates(handler, 0l);
    }

    public final void updateProfile(Handler handler, String nickname, String badge) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        // Name and badge are each optional and left out when null or empty; updateName passes a
        // null badge, so only the name is sent.
        if (nickname != null && !nickname.isEmpty()) {
            conn.putParam("name", nickname);
        }
        if (badge != null && !badge.isEmpty()) {
            // This path sends badge_type 1 with the raw badge string, whereas updateBadge sends
            // badge_type 0 with BadgeType.getCode().
            conn.putParam("badge_type", 1);
            conn.putParam("badge", badge);
        }
        conn.put();
    }

    public final void updateName(Handler handler, String nickname) {
        updateProfile(handler, nickname, null);
    }

    public final void updateBadge(Handler handler, String nickname, BadgeType badgeType) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        if (nickname != null && !nickname.isEmpty()) {
            conn.putParam("name", nickname);
        }
        if (badgeType != null) {
            conn.putParam("badge_type", 0);
            conn.putParam("badge", badgeType.getCode());
        }
        conn.put();
    }

    public final void updatePushAlert(Handler handler, boolean enabled) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        // push_alert, push_token and lang each go out as a single-field PUT to meUrl.
        conn.putParam("push_alert", enabled);
        conn.put();
    }

    public final void updatePushToken(Handler handler, String token) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        conn.putParam("push_token", token);
        conn.put();
    }

    public final void updateLanguage(Handler handler, String language) {
        HttpConnection conn = createAuthConnection(a_2.meUrl(), handler);
        conn.putParam("lang", language);
        conn.put();
    }

    // BOARD SYNC

    public final void fetchBoardChanges(Handler handler, long userId, long boardSyncPoint, long stickerSyncPoint) {
        // Two separate watermarks from the caller: board_since for boards and pages_since for
        // their pages.
        HttpConnection conn = createAuthConnection(a_2.boardChangesUrl(userId), handler);
        conn.putParam("board_since", boardSyncPoint);
        conn.putParam("pages_since", stickerSyncPoint);
        conn.get();
    }

    public final void fetchBoardsSince(Handler handler, long lastCheck) {
        HttpConnection conn = createAuthConnection(a_2.boardsUrl(), handler);
        conn.putParam("since", lastCheck);
        conn.get();
    }

    public final void createBoard(Handler handler, ChatRoom room, boolean preset) {
        HttpConnection conn = createAuthConnection(a_2.boardUrl(), handler);
        // A null or empty room name is omitted; preset is sent as 1 only when true and left out
        // otherwise, while meta is always sent.
        if (!StringUtils.isEmpty(room.getName())) {
            conn.putParam("name", room.getName());
        }
        conn.putParam("meta", room.getMeta());
        if (preset) {
            conn.putParam("preset", 1);
        }
        conn.post();
    }

    public final void updateBoard(Handler handler, long boardId, String name, JSONObject meta) {
        HttpConnection conn = createAuthConnection(a_2.boardInfoUrl(boardId), handler);
        // name and meta are sent as given, with none of the empty checks createBoard makes.
        conn.putParam("name", name);
        conn.putParam("meta", meta);
        conn.put();
    }

    public final void fetchPagesSince(Handler handler, long boardId, long lastCheck) {
        HttpConnection conn = createAuthConnection(a_2.stickersUrl(boardId), handler);
        conn.putParam("since", lastCheck);
        conn.get();
    }

    public final void createSticker(Handler handler, long boardId, Sticker sticker) {
        // Uses the v2 path board/{boardId}/sticker through apiUrl, unlike updateSticker, which
        // goes through stickerUrl.
        HttpConnection conn = createAuthConnection(a_2.apiUrl(AppConfig.apiHost, String.format("%s/%s/%s", "board", String.valueOf(boardId), "sticker"), true, "v2"), handler);
        // getPageIdOrNull may return null, which is why putNullableParam is used for page_id.
        conn.putNullableParam("page_id", sticker.getPageIdOrNull());
        conn.putParam("type", sticker.getType());
        conn.putParam("content", sticker.getContent());
        conn.putParam("meta", sticker.getMeta());
        conn.putParam("attachment", sticker.getAttachment());
        conn.abort(true);
        conn.post();
    }

    public final void updateSticker(Handler handler, long boardId, Sticker sticker) {
        // Same fields as createSticker, sent as a PUT to this sticker's own URL.
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(boardId, sticker.getId()), handler);
        conn.putNullableParam("page_id", sticker.getPageIdOrNull());
        conn.putParam("type", sticker.getType());
        conn.putParam("content", sticker.getContent());
        conn.putParam("meta", sticker.getMeta());
        conn.putParam("attachment", sticker.getAttachment());
        conn.put();
    }

    public final void deleteSticker(Handler handler, long boardId, Sticker sticker) {
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(boardId, sticker.getId()), handler);
        // Sent as a PUT carrying only page_id, not as an HTTP DELETE.
        conn.putNullableParam("page_id", sticker.getPageIdOrNull());
        conn.put();
    }

    public final void updateStickers(Handler handler, long boardId, List<Sticker> stickers) {
        JSONArray stickerList = new JSONArray();
        for (Sticker sticker : stickers) {
            JSONObject stickerInfo = new JSONObject();
            // A JSONException for one sticker leaves that sticker out of the array; the others are
            // still sent.
            try {
                if (sticker.getPageIdOrNull() == null) {
                    // org.json's put with a null value removes the key, so JSONObject.NULL is used
                    // to send an explicit JSON null for page_id.
                    stickerInfo.put("page_id", JSONObject.NULL);
                } else {
                    stickerInfo.put("page_id", sticker.getPageIdOrNull());
                }
                stickerInfo.put("id", sticker.getId());
                stickerInfo.put("meta", sticker.getMeta());
                stickerList.put(stickerInfo);
            } catch (Exception e) {
                // do nothing
            }
        }
        HttpConnection conn = createAuthConnection(a_2.stickersUrl(boardId), handler);
        conn.putParam("stickers", stickerList);
        conn.put();
    }

    public final void deleteMark(Handler handler, long boardId, Long itemId) {
        // itemId is unboxed here, so a null itemId throws NullPointerException before any request
        // is made.
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(boardId, itemId.longValue()), handler);
        conn.delete();
    }

    public final void addReaction(Handler handler, long boardId, Long itemId, int reactionType) {
        // Targets the sticker's mark/reaction sub-path, with the reaction code as type.
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(boardId, itemId.longValue(), String.format("%s/%s", "mark", "reaction")), handler);
        conn.putParam("type", reactionType);
        conn.put();
    }

    public final void requestSignature(Handler handler, long boardId) {
        // Three calls share the signature path: a GET with board_id, a GET to signature/confirm
        // and a POST to signature/accept, the last two carrying the sig string.
        HttpConnection conn = createAuthConnection(a_2.apiUrl("signature"), handler);
        conn.putParam("board_id", boardId);
        conn.get();
    }

    public final void confirmSignature(Handler handler, String signature) {
        HttpConnection conn = createAuthConnection(a_2.apiUrl(String.format("%s/%s", "signature", "confirm")), handler);
        conn.putParam("sig", signature);
        conn.get();
    }

    public final void acceptSignature(Handler handler, String signature) {
        HttpConnection conn = createAuthConnection(a_2.apiUrl(String.format("%s/%s", "signature", "accept")), handler);
        conn.putParam("sig", signature);
        conn.post();
    }

    public final void setBoardPushAlert(Handler handler, long boardId, boolean enabled) {
        HttpConnection conn = createAuthConnection(a_2.boardUrl(boardId), handler);
        conn.putParam("push_alert", enabled);
        conn.put();
    }

    public final void deleteBoard(Handler handler, long boardId) {
        HttpConnection conn = createAuthConnection(a_2.boardUrl(boardId), handler);
        // DELETE on the same board URL that setBoardPushAlert updates with a PUT.
        conn.delete();
    }

    public final void markBoardRead(Handler handler, long boardId) {
        // Appends /read to the board URL and sends a PUT with no parameters.
        HttpConnection conn = createAuthConnection(String.format("%s/%s", a_2.boardUrl(boardId), "read"), handler);
        conn.put();
    }
    
    public final void fetchItemsets(Handler handler, int lastCheck, int locale) {
        HttpConnection conn = createAuthConnection(a_2.apiUrl(AppConfig.apiHost, String.format("%s", "itemsets"), true), handler);
        conn.putParam("since", lastCheck);
        // The locale argument is sent under the size key.
        conn.putParam("size", locale);
        conn.get();
    }

    public final void fetchBoardMembersSince(Handler handler, long boardId, long lastCheck) {
        // Uses pagesUrl for the board, with since as the watermark.
        HttpConnection conn = createAuthConnection(a_2.pagesUrl(boardId), handler);
        conn.putParam("since", lastCheck);
        conn.get();
    }

    public final void createPage(Handler handler, long boardId, Board page) {
        HttpConnection conn = createAuthConnection(a_2.apiUrl(AppConfig.apiHost, String.format("%s/%s/%s", "board", String.valueOf(boardId), "page"), true, "v2"), handler);
        // A blank name and an unset position are left out; meta is always sent.
        if (!StringChecks.isNullOrBlankText(page.getName())) {
            conn.putParam("name", page.getName());
        }
        if (!page.isPositionUnset()) {
            conn.putParam("position", page.getPosition());
        }
        conn.putParam("meta", page.getMeta());
        conn.post();
    }

    public final void updatePage(Handler handler, long boardId, Board page) {
        long pageId = page.getId();
        // Same v2 board/{boardId}/page path as createPage, with the page id appended.
        HttpConnection conn = createAuthConnection(a_2.apiUrl(AppConfig.apiHost, String.format("%s/%s/%s/%s", "board", String.valueOf(boardId), "page", String.valueOf(pageId)), true, "v2"), handler);
        conn.putParam("name", page.getName());
        conn.putParam("meta", page.getMeta());
        conn.put();
    }

    public final void reorderPages(Handler handler, long boardId, JSONArray pages) {
        // position/update and destroy under pagesUrl both take JSON arrays built by the caller and
        // are sent as POST.
        HttpConnection conn = createAuthConnection(String.format("%s/%s/%s", a_2.pagesUrl(boardId), "position", "update"), handler);
        conn.putParam("pages", pages);
        conn.post();
    }

    public final void deletePages(Handler handler, long boardId, JSONArray pageIds) {
        HttpConnection conn = createAuthConnection(String.format("%s/%s", a_2.pagesUrl(boardId), "destroy"), handler);
        conn.putParam("page_ids", pageIds);
        conn.post();
    }

    public final void signUp(Handler handler, String gender, String age, String occupation, String area, long apiUserId) {
        // Posts to an external form URL rather than the API and without the session header; the
        // field names come from AppConfig.
        HttpConnection conn = createConnection(AppConfig.feedbackFormUrl, handler, false);
        // Sets content-type to form encoding after createConnection has set it to JSON under the
        // same key.
        conn.putHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        conn.putParam(AppConfig.feedbackEntryFirst, gender);
        conn.putParam(AppConfig.feedbackEntrySecond, age);
        conn.putParam(AppConfig.feedbackEntryThird, occupation);
        conn.putParam(AppConfig.feedbackEntryFourth, area);
        conn.putParam(AppConfig.feedbackEntryFifth, apiUserId);
        conn.post();
    }

    public final void signIn(Handler handler, String gender, String age, String occupation, String area, String areaOther, long apiUserId) {
        // Same form pattern with six fields, including the free-text areaOther.
        HttpConnection conn = createConnection(AppConfig.secondFormUrl, handler, false);
        conn.putHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        conn.putParam(AppConfig.secondFormEntryFirst, gender);
        conn.putParam(AppConfig.secondFormEntrySecond, age);
        conn.putParam(AppConfig.secondFormEntryThird, occupation);
        conn.putParam(AppConfig.secondFormEntryFourth, area);
        conn.putParam(AppConfig.secondFormEntryFifth, areaOther);
        conn.putParam(AppConfig.secondFormEntrySixth, apiUserId);
        conn.post();
    }

    public final void fetchTermsPage(Handler handler) {
        HttpConnection conn = createConnection(AppConfig.thirdFormViewUrl, handler, false);
        // A GET that declares text/html as content-type and carries no session header.
        conn.putHeader("content-type", "text/html");
        conn.get();
    }

    public final void updateAccount(Handler handler, String deleteReason1, String deleteReason2, String gender
            , String birthYear, String birthMonth, long apiUserId) {
        HttpConnection conn = createConnection(AppConfig.thirdFormUrl, handler, false);
        conn.putHeader("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
        // The two delete reasons are sent only when not blank; the other four fields always are.
        if (!StringChecks.isNullOrBlankText(deleteReason1)) {
            conn.putParam(AppConfig.thirdFormEntryFirst, deleteReason1);
        }
        if (!StringChecks.isNullOrBlankText(deleteReason2)) {
            conn.putParam(AppConfig.thirdFormEntrySecond, deleteReason2);
        }
        conn.putParam(AppConfig.thirdFormEntryThird, gender);
        conn.putParam(AppConfig.thirdFormEntryFourth, birthYear);
        conn.putParam(AppConfig.thirdFormEntryFifth, birthMonth);
        conn.putParam(AppConfig.thirdFormEntrySixth, apiUserId);
        conn.post();
    }

    public final void uploadUserImage(Handler handler, File imageFile) {
        // Multipart via createConnection, so image uploads carry no session header; user and
        // sticker uploads differ only in the upload path.
        HttpConnection conn = createConnection(a_2.uploadUrl(String.format("%s/%s", "upload", "user")), handler, true);
        conn.putFileParam("attachment", new FileAttachment(imageFile));
        conn.post();
    }

    public final void uploadStickerImage(Handler handler, File imageFile) {
        HttpConnection conn = createConnection(a_2.uploadUrl(String.format("%s/%s", "upload", "sticker")), handler, true);
        conn.putFileParam("attachment", new FileAttachment(imageFile));
        conn.post();
    }

    public final void uploadFile(Handler handler, String url, File output) {
        HttpConnection conn = createConnection(url, handler, true);
        // Passes true for multipart so no JSON content-type is set, and hands output to
        // setOutputFile before the GET.
        conn.setOutputFile(output);
        conn.get();
    }

    public final void sendComment(Handler handler, BoardPost comment) {
        // POSTs to the sticker's comment sub-path; CommentManager.postComment passes a
        // CommentPostCallback as the handler.
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(comment.getBoardId(), comment.getStickerId(), "comment"), handler);
        conn.putParam("content", comment.getContent());
        // -1 means no item, matching how createComment leaves the item id unset.
        if (comment.getItemId() != -1) {
            conn.putParam("item_id", comment.getItemId());
        }
        conn.post();
    }

    public final void fetchCommentsSince(Handler handler, long boardId, long stickerId, long since) {
        HttpConnection conn = createAuthConnection(a_2.stickerUrl(boardId, stickerId, "comments"), handler);
        // since_id is sent only when positive, so a CommentManager with no stored comments fetches
        // without a lower bound.
        if (since > 0) {
            conn.putParam("since_id", since);
        }
        if (-1L > 0L) {
            conn.putParam("max_id", -1L);
        }
        conn.get();
    }

    public final void kickUser(Handler handler, long boardId, long userId) {
        // Builds board/{boardId}/user/{userId} through apiUrl and appends /kick, then sends a POST
        // with no parameters.
        HttpConnection conn = createAuthConnection(String.format("%s/%s", a_2.apiUrl(AppConfig.apiHost
                , String.format("%s/%s/%s/%s", "board", String.valueOf(boardId), "user", String.valueOf(userId)), true), "kick")
                , handler);
        conn.post();
    }

}
