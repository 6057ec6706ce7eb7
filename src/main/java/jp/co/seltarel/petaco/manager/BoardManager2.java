/*
 * Keeps one chat board's state in memory and syncs it with the server: the ChatRoom record, its
 * members, cached pages and the stickers on it. Most operations build an ApiCallback and send a
 * request. The callback then updates the board or caches, and queues repository saves and
 * notification events on IOTaskQueue. Stickers created locally carry negative temp ids from
 * nextTempId and wait in tempStickers until their post is answered; deletes made in the meantime
 * wait in pendingDeletes. Edits to server stickers wait in stickers until flushStickers sends them
 * as one batch. All sticker JSON from replies and fetches passes through handleStickerJson and
 * then onStickerReady, which puts the sticker in the page cache and queues the follow-up work.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.constants.ReactionType;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.gcm.GcmDataType;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.ApiResultCode;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public final class BoardManager2 {
	/**
	 * The board this manager works on. It is loaded from BoardRepository when roomId >= 0 and a
	 * record is found; otherwise it is a new ChatRoom carrying only the id.
	 */
	ChatRoom board = null;
	/**
	 * Edits to stickers with server ids (>= 0) waiting for flushStickers, kept in insertion order.
	 */
	LinkedHashMap<Long, Sticker> stickers = null;
	/**
	 * Stickers under negative temp ids whose post has not been answered yet. The postSticker reply
	 * moves an entry into stickers under its server id.
	 */
	HashMap<Long, Sticker> tempStickers = null;
	/**
	 * Temp ids deleted while their post was still in flight. The postSticker reply deletes the
	 * created sticker instead of keeping it.
	 */
	Set<Long> pendingDeletes = null;
	MonthStickers stickerCache;
	PageManager pageCache;
	private int pageIndex;
	private int viewMode;
	/**
	 * Starts at 0 and only decreases, so temp ids are -1, -2, ... and cannot meet a server id (>=
	 * 0).
	 */
	private long tempIdCounter;
	/**
	 * Signed url from fetchDetail. urlExpireTime is compared with the clock in seconds by
	 * isUrlValid.
	 */
	String url = "";
	long urlExpireTime = 0;
	/**
	 * When false, handleStickerJson skips the background image download for pending stickers and
	 * marks them PostStatus.NONE instead of possibly NEW. fetchUpdates turns it off during full
	 * reloads.
	 */
	boolean notifyEnabled = true;

	public BoardManager2(long roomId) {
		this(roomId, 0, 0);
	}

	/**
	 * A negative roomId skips the repository lookup. refreshMembers reads only the board's
	 * members, so it can run before the sticker maps are created.
	 */
	public BoardManager2(long roomId, int pageIndex, int mode) {
		ChatRoom board = null;
		if (roomId >= 0) {
			Logger.debug("getBoardById:%s", roomId);
			board = BoardRepository.getInstance().findById(roomId);
		}
		if (board == null) {
			board = new ChatRoom();
			board.setId(roomId);
		}
		this.board = board;
		this.pageIndex = pageIndex;
		this.viewMode = mode;
		stickerCache = new MonthStickers(roomId);
		pageCache = new PageManager(roomId);
		refreshMembers();
		stickers = new LinkedHashMap<Long, Sticker>();
		tempStickers = new LinkedHashMap<Long, Sticker>();
		pendingDeletes = new HashSet<Long>();
	}

	/**
	 * Creates the board on the server, passing temporary through to createBoard, then loads the
	 * reply in order: board fields, pages, then stickers, saving each since marker. Every sticker
	 * goes through handleStickerJson with notify on. MaxBoardError shows an alert and returns
	 * false; other errors use the base handling.
	 */
	public final void fetchBoard(Handler h, boolean temporary) {
		ApiCallback callback = new ApiCallback(h, 1) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				applyBoardResponse(response);
				notifyChanged(true);
				final CommonReadableObject pages = response.getObject("pages");
				pageCache.applyPageResponse(pages);
				final long pagesSince = pages.getLong("since");
				board.setPagesSince(pagesSince);
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						board.setPagesSince(pagesSince);
						BoardRepository.save(board);
					}
				});

				final CommonReadableObject stickersObject = response.getObject("stickers");
				CommonReadableArray sticker_array = stickersObject.getArray("stickers");
				if (sticker_array.size() > 0) {
					for (int i = 0; i < sticker_array.size(); i += 1) {
						final CommonReadableObject json = sticker_array.getObjectAt(i);
						handleStickerJson(json, true, null);
					}
				}
				final long stickersSince = stickersObject.getLong("since");
				board.setStickersSince(stickersSince);
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						board.setStickersSince(stickersSince);
						BoardRepository.save(board);
					}
				});
				stickerCache = new MonthStickers(board.getId());
				return super.onSuccess(response);
			}

			@Override
			public boolean onError(String errorMessage, int code) {
				boolean result = false;
				switch (ApiResultCode.fromCode(code)) {
				case MaxBoardError:
					DialogUtil.showAlert(
							AppGlobalApplication.getInstance().getResources()
							.getString(R.string.board_maxLimit), null);
					break;
				default:
					result = super.onError(errorMessage, code);
					break;
				}
				return result;
			}
		};
		ServerApi.getInstance().createBoard(callback, this.board, temporary);
	}

	public final ChatRoom getBoard() {
		return this.board;
	}

	public final void setTitle(String title) {
	    board.setName(title);
	}

	public final void setDisplayMode(int displayMode) {
	    board.setCover(displayMode);
	}

	public final String getTitle() {
	    return board.getDisplayName();
	}

	public final String getDescription() {
		return board.getName();
	}

	public final long getBoardId() {
		return board.getId();
	}

	public final boolean isClosed() {
		return board.isPushAlert();
	}

	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public final void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public final int getPageIndex() {
		return this.pageIndex;
	}

	public final int getViewMode() {
		return this.viewMode;
	}

	public final int getBoardType() {
		return board.getCover();
	}

	/**
	 * The cover value doubles as the palette id; getBoardType returns the same raw value.
	 */
	public final PaletteColor getKind() {
		return PaletteColor.fromId(board.getCover());
	}

	/**
	 * Copies profile data from ProfileAccess into the board's ReadReceipt entries. Members with no
	 * profile returned keep their current data, and a profile whose id is not a member is ignored.
	 */
	public final void refreshMembers() {
		List<Long> ids = new ArrayList<Long>();
		ids.addAll(board.getMembers().keySet());
		List<Badge> profiles = ProfileAccess.listByIds(ids);
		for (Badge badge : profiles) {
			ReadReceipt rm = board.getMembers().get(badge.getId());
			if (rm != null) {
				rm.copyFrom(badge);
			}
		}
	}

	/**
	 * Returns a new list, so callers can change it without touching the board's member map.
	 */
	public final List<ReadReceipt> getMemberList() {
		List<ReadReceipt> list = new ArrayList<ReadReceipt>();
		list.addAll(board.getMembers().values());
		return list;
	}

	/**
	 * Stores a bare receipt holding only the id, replacing any existing entry for that id;
	 * refreshMembers then fills in its profile fields.
	 */
	public final void addMember(long id) {
		Map<Long, ReadReceipt> members = board.getMembers();
		ReadReceipt newmember = new ReadReceipt();
		newmember.setId(id);
		members.put(id, newmember);
		board.setMembers(members);
		refreshMembers();
	}

	/**
	 * An unknown id gives a new receipt holding only the id; it is not added to the board.
	 */
	public final ReadReceipt getMember(long id) {
		ReadReceipt rm = board.getMembers().get(id);
		if (rm == null) {
			rm = new ReadReceipt();
			rm.setId(id);
		}
		return rm;
	}

	/**
	 * The name of the first other member with a name, or "" on a board with no other member.
	 */
	public final String getInviterName() {
		long self = UserSettings.getInstance().getUserId();
		for (ReadReceipt member : getMemberList()) {
			if (member.getId() != self && !StringUtils.isEmpty(member.getName())) {
				return member.getName();
			}
		}
		return "";
	}

	/**
	 * The result always comes from StickerAccess.findByBoardAndId; when the month cache lacks the
	 * id, pageCache.findSticker is called first. Callers here treat null as not found.
	 */
	public final Sticker getSticker(long stickerId) {
		if (stickerCache.getSticker(stickerId) == null) {
			pageCache.findSticker(stickerId);
		}
		return StickerAccess.findByBoardAndId(board.getId(), stickerId);
	}

	public final MonthStickers getStickerCache() {
		return stickerCache;
	}

	public final PageManager getPageCache() {
		return pageCache;
	}

	/**
	 * Posts a sticker that still has a temp id. The temp id is kept in stickerId so the reply can
	 * be matched against tempStickers and pendingDeletes once the server assigns the real id.
	 */
	public final void postSticker(Handler h, final Sticker sticker) {
		final long stickerId = sticker.getId();
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onApiError(CommonReadableObject response, int code) throws DataNotFoundException,
					DataTypeMismatchException {
				// InvalidParams and MaxValueError show a message and count as handled; other codes
				// use the base handling.
				boolean handled = true;
				switch (ApiResultCode.fromCode(code)) {
				case InvalidParams:
					DialogUtil.showMessage(R.string.postSticker_invalid);
					break;
				case MaxValueError:
					DialogUtil.showMessage(R.string.stickerAdd_maxLimit);
					break;
				default:
					handled = super.onApiError(response, code);
					break;
				}
				return handled;
			}

			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				CommonReadableObject sticker_object = response.getObject("sticker");
				final long id = sticker_object.getLong("id");
				// Handler passed to handleStickerJson along with the created sticker. When it
				// receives a message it settles the temp entry: a temp id deleted meanwhile has
				// its new server sticker deleted; otherwise the temp sticker moves to stickers
				// under the server id. Example: temp -3 answered with id 57 moves tempStickers[-3]
				// to stickers[57].
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (pendingDeletes.contains(stickerId)) {
							deleteSticker(id);
							if (tempStickers.containsKey(stickerId)) {
								tempStickers.remove(stickerId);
							}
							pendingDeletes.remove(stickerId);
						} else if (tempStickers.containsKey(stickerId)) {
							putSticker(id, tempStickers.get(stickerId));
							tempStickers.remove(stickerId);
						}
					}
				};
				handleStickerJson(h, response.getObject("sticker"), true, null);
				return true;
			}

			@Override
			public boolean onError(String errorMessage, int code) {
				// Only InvalidEventAtParam drops the temp entry and any pending delete; every code
				// still goes on to the base onError.
				switch (ApiResultCode.fromCode(code)) {
				case InvalidEventAtParam:
					if (tempStickers.containsKey(stickerId)) {
						tempStickers.remove(stickerId);
					}
					if (pendingDeletes.contains(stickerId)) {
						pendingDeletes.remove(stickerId);
					}
					break;
				default:
					break;
				}
				return super.onError(errorMessage, code);
			}
		};
		ServerApi.getInstance().createSticker(callback, this.board.getId(), sticker);
	}

	/**
	 * Example: on a new manager the first call returns -1 and the next returns -2.
	 */
	public final long nextTempId() {
		return --tempIdCounter;
	}

	public final void cacheSticker(Sticker sticker) {
		pageCache.updateSticker(sticker);
	}

	/**
	 * Sends one sticker edit. If the request fails in handleError, cachedSticker is put back into
	 * the page cache and a redraw event is posted. notify is passed to handleStickerJson for the
	 * reply.
	 */
	private void sendStickerUpdate(Handler handler, final Sticker sticker, final Sticker cachedSticker, final boolean notify) {
		ApiCallback callback = new ApiCallback(handler) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				handleStickerJson(response.getObject("sticker"), notify, null);
				return true;
			}

			@Override
			public boolean handleError(Message message) throws InterruptedException {
				// ここでキャッシュの操作してみる
				cacheSticker(cachedSticker);
				NotificationCenter.getInstance().postEventWithData(
						NotificationEvents.boardStickerRedraw, cachedSticker);
				return super.handleError(message);
			}

			@Override
			public boolean onError(String errorMessage, int code) {
				// InvalidParams and NotFoundError show a message and count as handled; other codes
				// use the base handling.
				boolean handled = true;
				switch (ApiResultCode.fromCode(code)) {
				case InvalidParams:
					DialogUtil.showMessage(R.string.postSticker_invalid);
					break;
				case NotFoundError:
					DialogUtil.showMessage(R.string.board_notfound);
					break;
				default:
					handled = super.onError(errorMessage, code);
					break;
				}
				return handled;
			}
		};
		ServerApi.getInstance().updateSticker(callback, board.getId(), sticker);
	}

	/**
	 * Sends newSticker with no handler; oldSticker is what the cache reverts to if the request
	 * fails.
	 */
	public final void replaceSticker(Sticker newSticker, Sticker oldSticker) {
		sendStickerUpdate(null, newSticker, oldSticker, true);
	}

	/**
	 * Sends the edited sticker; the stored copy is what gets restored if the request does not
	 * succeed.
	 */
	public final void updateSticker(Handler handler, Sticker sticker) {
		// A sticker still under its temp id never reached the server (its post failed): it is
		// posted again, and the handler gets the created sticker.
		if (sticker.getId() < 0) {
			postSticker(handler, sticker);
		} else {
			sendStickerUpdate(handler, sticker, getSticker(sticker.getId()), true);
		}
	}

	/**
	 * Deletes the sticker's mark through deleteMark. On success the local copy is marked done and
	 * passed to onStickerReady. On either error path a redraw event with the unchanged sticker
	 * lets the view draw it again. A sticker that getSticker cannot find is only logged.
	 */
	public final void removeSticker(Handler handler, long stickerId) {
		final Sticker sticker = getSticker(stickerId);
		if (sticker == null) {
			Logger.warn("already removed. sticker id:" + String.valueOf(stickerId));
		} else {
			ApiCallback callback = new ApiCallback(handler) {
				@Override
				public boolean onSuccess(CommonReadableObject response) {
					sticker.markDone();
					onStickerReady(null, sticker, true, null);
					return true;
				}

				@Override
				public boolean handleError(Message message) throws InterruptedException {
					NotificationCenter.getInstance().postEventWithData(
							NotificationEvents.boardStickerRedraw, sticker);
					return super.handleError(message);
				}

				@Override
				public boolean onFailure(CommonReadableObject response) {
					NotificationCenter.getInstance().postEventWithData(
							NotificationEvents.boardStickerRedraw, sticker);
					return super.onFailure(response);
				}
			};
			ServerApi.getInstance().deleteMark(callback, this.board.getId(),
					sticker.getId());
		}
	}

	/**
	 * A negative id means the post is still in flight, so the id waits in pendingDeletes for the
	 * postSticker reply to act on. Schedule stickers go through the deleteSticker API and all
	 * other stickers through removeSticker. Ids that getSticker cannot find are ignored.
	 */
	public final void deleteSticker(long stickerId) {
		if (stickerId < 0) {
			pendingDeletes.add(stickerId);
		} else {
			final Sticker oldSticker = getSticker(stickerId);
			if (oldSticker != null) {
				if (oldSticker.hasTypeFlag(ContentFlag.SCHEDULE)) {
					// The clone is taken before clearPageId, so it still holds the page id; it is
					// what the cache gets back if the request fails.
					final Sticker sticker = (Sticker) oldSticker.clone();
					oldSticker.clearPageId();
					ApiCallback callback = new ApiCallback((Handler) null) {

						@Override
						public boolean onApiError(CommonReadableObject response,
								int responseCode) throws DataNotFoundException,
								DataTypeMismatchException {
							boolean handled;
							switch (ApiResultCode.fromCode(responseCode)) {
							// NotFoundError means the server no longer has the sticker, so the
							// local copy (page id cleared) is finished as if the delete had
							// succeeded.
							case NotFoundError:
								BoardManager2.this.onStickerReady(null, oldSticker, true, null);
								handled = true;
								break;
							default:
								handled = super.onApiError(response, responseCode);
								break;
							}
							return handled;
						}

						@Override
						public boolean onSuccess(CommonReadableObject response)
								throws DataNotFoundException,
								DataTypeMismatchException {
							CommonReadableObject sticker_object = response
									.getObject("sticker");

							handleStickerJson(sticker_object, true, null);
							return true;
						}

						@Override
						public boolean handleError(Message message)
								throws InterruptedException {
							// ここでキャッシュの操作してみる
							cacheSticker(sticker);
							NotificationCenter.getInstance().postEventWithData(
									NotificationEvents.boardStickerRedraw,
									sticker);
							return super.handleError(message);
						}
					};

					ServerApi.getInstance().deleteSticker(callback, this.board.getId(), oldSticker);
				} else {
					removeSticker(null, oldSticker.getId());
				}
			}
		}
	}

	/**
	 * getSticker may return null; in that case nothing is sent.
	 */
	public final void applyStickerUpdate(final Long stickerId, final Badge user, final ReactionType flag) {
		final Sticker sticker = getSticker(stickerId);
		if (sticker == null) {
			Logger.warn("sticker not found. sticker id:" + String.valueOf(stickerId));
			return;
		}
		ApiCallback callback = new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) {
				onStickerReady(null, sticker, true, null);
				return true;
			}
		};
		ServerApi.getInstance().addReaction(callback, this.board.getId(), stickerId, flag.getValue());
		// The reaction is added to the local copy right after the request is sent, without waiting
		// for the reply; onStickerReady runs only on success.
		sticker.addReaction(user, flag);
	}

	/**
	 * Routes by the sign of id: negative ids go to tempStickers, others to stickers. Removing
	 * first moves a re-put id to the end of the LinkedHashMap order, where a plain put would keep
	 * its old place. Example: keys [5, 9], then putSticker(5, s) gives [9, 5].
	 */
	public final void putSticker(long id, Sticker sticker) {
		if (id < 0) {
			if (tempStickers.containsKey(id)) {
				tempStickers.remove(id);
			}
			tempStickers.put(id, sticker);
		} else {
			if (stickers.containsKey(id)) {
				stickers.remove(id);
			}
			stickers.put(id, sticker);
		}
	}

	/**
	 * Sends every pending edit in one updateStickers call. Nothing is sent when the queue is
	 * empty.
	 */
	public final void flushStickers(Handler handler) {
		if (stickers.size() > 0) {
			// Snapshot of the pending edits, used to match the reply and to restore the queue on
			// error.
			final Map<Long, Sticker> map = new HashMap<Long, Sticker>();
			for (Long id : stickers.keySet()) {
				map.put(id, stickers.get(id));
			}
			ApiCallback callback = new ApiCallback(handler) {
				@Override
				public boolean onSuccess(final CommonReadableObject response) throws DataNotFoundException,
						DataTypeMismatchException {
					CommonReadableArray array = response.getArray("sticker_ids");

					for (int i = 0; i < array.size(); i += 1) {
						// Only ids the server lists are finished. Each found sticker is passed to
						// onStickerReady on IOTaskQueue, and a redraw event is posted for each
						// listed id.
						final Long id = array.getLongAt(i);
						final Sticker s = map.get(id);
						if (s != null) {
							IOTaskQueue.getInstance().post(new Runnable() {
								@Override
								public void run() {
									BoardManager2.this.onStickerReady(null, s, true, null);
								}
							});
						}
						NotificationCenter.getInstance().postEventWithData(
								NotificationEvents.boardStickerRedraw, s);
					}

					return true;
				}

				@Override
				public boolean handleError(Message message) throws InterruptedException {
					// This runs after stickers was swapped, so the snapshot goes back into the new
					// queue for the next flush. For an id edited again in the meantime, the
					// snapshot entry overwrites the newer edit.
					for (Long id : map.keySet()) {
						stickers.put(id, map.get(id));
					}
					return super.handleError(message);
				}
			};
			ArrayList<Sticker> list = new ArrayList<Sticker>();
			list.addAll(stickers.values());
			ServerApi.getInstance().updateStickers(callback, board.getId(), list);

			// Replaced right after the request is sent, not when the reply arrives, so edits made
			// while it runs queue up for the next flush.
			stickers = new LinkedHashMap<Long, Sticker>();
		}
	}

	/**
	 * Reads the nested "board" object; the result is ChatRoom.updateFrom's report of whether
	 * anything changed.
	 */
	public final boolean applyBoardResponse(CommonReadableObject response) throws DataNotFoundException,
			DataTypeMismatchException, JSONException {
		CommonReadableObject boardJson = response.getObject("board");
		boolean changed = board.updateFrom(boardJson);
		return changed;
	}

	/**
	 * Merges the "users" array into the member map: status 2 removes the member, and any other
	 * status updates or adds a ReadReceipt. Each user also gets a badge bitmap request and a
	 * queued BoardManager$10 task. Returns true whenever the array is non-empty, even if nothing
	 * differed; a missing key or an empty array gives false.
	 */
	public final boolean applyUsersResponse(CommonReadableObject response) throws DataNotFoundException,
			DataTypeMismatchException {
		boolean changed = false;
		if (response.hasKey("users")) {
			CommonReadableArray users = response.getArray("users");
			Map<Long, ReadReceipt> map = board.getMembers();
			for (int i = 0; i < users.size(); i += 1) {
				final CommonReadableObject json = users.getObjectAt(i);
				final Badge badge = new Badge(json);
				if (badge.getStatus() == 2) {
					if (map.containsKey(badge.getId())) {
						map.remove(badge.getId());
					}
				} else {
					if (map.containsKey(badge.getId())) {
						map.get(badge.getId()).updateFrom(json);
					} else {
						map.put(badge.getId(), new ReadReceipt(json));
					}
				}
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						UserSettings.getInstance().requestBadgeBitmap(badge);
					}
				});
				IOTaskQueue.getInstance().postNamed(new BoardManager$10(this, badge));
			}
			if (users.size() > 0) {
				board.setMembers(map);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Saves the board on IOTaskQueue. With refreshUI, boardMetaUpdated is posted in the same task
	 * after the save; without it, the board is only saved.
	 */
	public final void notifyChanged(final boolean refreshUI) {
		IOTaskQueue.getInstance().post(new Runnable() {
			@Override
			public void run() {
				BoardRepository.save(board);
				if (refreshUI) {
					NotificationCenter.getInstance().postEventWithData(
							NotificationEvents.boardMetaUpdated, board);
				}

			}
		});
	}

	/**
	 * Joins a board through acceptSignature with the given hash. Board and users from the reply
	 * are applied, and the board is saved and announced only if either changed.
	 * MaxBoardMemberError shows a message and returns false.
	 */
	public final void fetchByKey(Handler h, String hash) {

		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				boolean writedata = applyBoardResponse(response);
				boolean userchanged = applyUsersResponse(response);
				if (writedata || userchanged) {
					notifyChanged(true);
				}
				return true;
			}

			@Override
			public boolean onApiError(CommonReadableObject response, int code) throws DataNotFoundException,
					DataTypeMismatchException {
				boolean result = false;
				switch (ApiResultCode.fromCode(code)) {
				case MaxBoardMemberError:
					DialogUtil.showMessage(R.string.invite_maxlimit);
					break;
				default:
					result = super.onApiError(response, code);
					break;
				}
				return result;
			}

		};
		ServerApi.getInstance().acceptSignature(callback, hash);
	}

	/**
	 * ボード情報とページの一括取得
	 */
	public final void fetchStickers(Handler h) {
		// Board fields, users and since come from the nested "board" object; pages come from the
		// top level. The request sends the board's since and pagesSince markers.
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				CommonReadableObject boardResponse = response.getObject("board");
				boolean changedMetadata = applyBoardResponse(boardResponse);
				boolean changedUsers = applyUsersResponse(boardResponse);

				final long since = boardResponse.getLong("since");
				// A positive unread count is reset to 0 and saved without an event. In that case
				// notifyChanged is skipped even when metadata or users changed.
				if (board.getUnreadCount() > 0) {
					board.setUnreadCount(0);
					IOTaskQueue.getInstance().post(new Runnable() {
						@Override
						public void run() {
							BoardRepository.save(board);
						}
					});
				} else if (changedMetadata || changedUsers) {
					notifyChanged(true);
				}

				// Receipts just added by applyUsersResponse get their profile data here.
				if (changedUsers) {
					refreshMembers();
				}

				board.setSince(since);
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						board.setSince(since);
						BoardRepository.save(board);
					}
				});

				CommonReadableObject pages = response.getObject("pages");
				pageCache.applyPageResponse(pages);

				return true;
			}
		};
		ServerApi.getInstance().fetchBoardChanges(callback, board.getId(), board.getSince(),
				board.getPagesSince());
	}

	/**
	 * Asks pageCache to fetch page stickers since pagesSince. The reply's since becomes the new
	 * pagesSince and is saved; this callback handles only that marker.
	 */
	public final void fetchPages(Handler h) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				final long since = response.getLong("since");
				board.setPagesSince(since);
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						board.setPagesSince(since);
						BoardRepository.save(board);
					}
				});
				return true;
			}
		};
		pageCache.fetchPageStickers(callback, board.getPagesSince());
	}

	/**
	 * Fetches stickers changed after since and runs each through handleStickerJson. since == 0 is
	 * a full reload: notifications stay off, and once the last entry of a non-empty batch is
	 * handled another fetch follows from the returned timestamp.
	 */
	public final void fetchUpdates(Handler h, final long since) {
		if (since == 0) {
			notifyEnabled = false;
		}
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				CommonReadableArray array = response.getArray("stickers");
				final long timestamp = response.getLong("since");
				if (array.size() > 0) {
					for (int i = 0; i < array.size(); i += 1) {
						CommonReadableObject json = array.getObjectAt(i);
						// Only the last entry carries onComplete, so the follow-up step runs once
						// per batch.
						if (i == array.size() - 1) {
							// 最後まで反映されたあとの処理
							final CommonReadableArray last_array = array;
							Runnable onComplete = new Runnable() {
								@Override
								public void run() {
									notifyEnabled = true;
									// Example: a reload from 0 returns 3 stickers and timestamp T,
									// so fetchUpdates(null, T) follows. If that call returns fewer
									// than getMaxPerFetch() stickers with timestamp T2 >
									// stickersSince, stickersSince becomes T2 and is saved. A
									// batch of exactly getMaxPerFetch() stickers keeps fetching.
									if (since == 0 || last_array.size() == ChatRoom.getMaxPerFetch()) {
										// リロードの場合か、多すぎる場合、再度リロードをかける (※notifyEnabledを一旦falseに)
										notifyEnabled = false;
										fetchUpdates(null, timestamp);
									} else {
										if (timestamp > board.getStickersSince()) {
											board.setStickersSince(timestamp);
											IOTaskQueue.getInstance().post(new Runnable() {
												@Override
												public void run() {
													BoardRepository.save(board);
												}
											});
										}
									}
								}
							};
							handleStickerJson(json, true, onComplete);
						} else {
							handleStickerJson(json, true, null);
						}
					}
				} else {
					// An empty batch turns notifications back on and posts
					// boardStickerFetchedAndUpdated; stickersSince does not move in this case.
					notifyEnabled = true;
					NotificationCenter.getInstance().postEvent(NotificationEvents.boardStickerFetchedAndUpdated);
				}
				return true;
			}
		};
		ServerApi.getInstance().fetchPagesSince(callback, board.getId(), since);
	}

	/**
	 * Incremental fetch from the saved stickersSince; with a zero marker this runs as a full
	 * reload.
	 */
	public final void fetchNewer(Handler h) {
		fetchUpdates(h, board.getStickersSince());
	}

	/**
	 * Builds a Sticker for this board from JSON and routes it. A pending sticker with
	 * notifications on first has its image downloaded on IOTaskQueue. It is marked NEW when
	 * downloadImageIfNeeded returns true and NONE otherwise, and then a BoardManager$21 task is
	 * queued with the handler, notify flag and onComplete. Any other sticker that is kept is
	 * marked NONE and goes straight to onStickerReady.
	 */
	private void handleStickerJson(Handler h, CommonReadableObject json, boolean notify, Runnable onComplete) {
		try {
			Sticker sticker = new Sticker(json, board.getId());
			ContentType type = ContentType.fromFlags(sticker.getType());
			// Calendar stickers are handled only when done; pending ones are dropped here, but
			// onComplete still runs.
			if (type != ContentType.CALENDAR || sticker.isDone()) {
				if (!sticker.isDone() && notifyEnabled == true) {
					final Handler h2 = h;
					final Sticker s = sticker;
					final boolean n = notify;
					final Runnable cb = onComplete;
					IOTaskQueue.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if (s.downloadImageIfNeeded(board.getId())) {
								s.setArrivalStatus(PostStatus.NEW);
							} else {
								s.setArrivalStatus(PostStatus.NONE);
							}

							IOTaskQueue.getInstance().postNamed(new BoardManager$21(BoardManager2.this, s, h2, n, cb));
						}
					});
				} else {
					sticker.setArrivalStatus(PostStatus.NONE);
					onStickerReady(h, sticker, notify, onComplete);
				}
			} else if (onComplete != null) {
				IOTaskQueue.getInstance().postWithCallback(null, onComplete);
			}

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void handleStickerJson(CommonReadableObject json, boolean notify, Runnable onComplete) {
		handleStickerJson(null, json, notify, onComplete);
	}

	/**
	 * Static entry point to the private onStickerReady, taking the manager as an explicit
	 * argument.
	 */
	static void access$3800(BoardManager2 manager, Handler h, Sticker sticker, boolean notify, Runnable onComplete) {
		manager.onStickerReady(h, sticker, notify, onComplete);
	}

	/**
	 * Puts the sticker in the page cache at once and queues an image download for done image
	 * stickers. It then queues a BoardManager$23 run followed by notifyChanged(true). When
	 * onComplete is given, that work is posted through postWithCallback together with it.
	 */
	private void onStickerReady(final Handler h, final Sticker sticker, boolean notify, Runnable onComplete) {
		cacheSticker(sticker);

		if (sticker.isDone() && sticker.hasTypeFlag(ContentFlag.IMAGE)) {
			IOTaskQueue.getInstance().post(new Runnable() {
				@Override
				public void run() {
					sticker.downloadImageIfNeeded(board.getId());
				}
			});
		}

		Runnable saveSticker = new Runnable() {
			@Override
			public void run() {
				new BoardManager$23(BoardManager2.this, sticker, true, h).run();
				BoardManager2.this.notifyChanged(true);
			}
		};
		if (onComplete != null) {
			IOTaskQueue.getInstance().postWithCallback(saveSticker, onComplete);
		} else {
			IOTaskQueue.getInstance().post(saveSticker);
		}
	}

	/**
	 * Same as the three-argument form with sendUserId true.
	 */
	public final void performAction(long stickerId, PostStatus action) {
		performAction(stickerId, action, true);
	}

	/**
	 * Runs on IOTaskQueue. An unflushed edit in stickers is cloned, so the queued entry itself is
	 * not changed; otherwise the stored sticker is used. CHECK sets the checked state to
	 * sendUserId and sends only when it differs. COMPLETE sends when markDone returns true. Any
	 * other action goes to a BoardManager$24 task and nothing is sent here.
	 */
	public final void performAction(final long stickerId, final PostStatus action, final boolean sendUserId) {
		IOTaskQueue.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Sticker sticker = stickers.containsKey(stickerId) ? (Sticker) stickers.get(stickerId).clone() : null;
				if (sticker == null) {
					sticker = getSticker(stickerId);
				}
				if (sticker != null) {
					boolean result = false;
					if (action == PostStatus.CHECK) {
						if (sticker.isChecked() == sendUserId) {
							// 既に同じ値をセットしようしているので意味がない
						} else {
							result = sticker.setChecked(sendUserId);
						}
					} else if (action == PostStatus.COMPLETE) {
						result = sticker.markDone();
					} else {
						IOTaskQueue.getInstance().postNamed(new BoardManager$24(BoardManager2.this, stickerId, action, sendUserId));
					}
					if (result) {
						sendStickerUpdate(null, sticker, sticker, true);
					}
				}
			}
		});
	}

	/**
	 * Valid when a url is stored and the current time in whole seconds has not passed
	 * urlExpireTime. Example: an expiry of 1000 is still valid at 1000.9 s (which truncates to
	 * 1000) and invalid from 1001 s.
	 */
	public final boolean isUrlValid() {
		return !StringUtils.isEmpty(url) && !(System.currentTimeMillis() / 1000 > urlExpireTime);
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Requests a signature for the board and stores the returned url and expire_date for getUrl
	 * and isUrlValid.
	 */
	public final void fetchDetail(Handler h) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				url = response.getString("url");
				urlExpireTime = response.getLong("expire_date");
				return true;
			}
		};
		ServerApi.getInstance().requestSignature(callback, this.board.getId());
	}

	/**
	 * Sends the push alert setting. The reply's board fields are applied to the ChatRoom but are
	 * not saved or announced here.
	 */
	public final void setNotifyEnabled(Handler h, Boolean bool) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject jsonObject) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				applyBoardResponse(jsonObject);
				return super.onSuccess(jsonObject);
			}
		};
		ServerApi.getInstance().setBoardPushAlert(callback, this.board.getId(), bool);
	}

	/**
	 * cover is set on the local board before sending, and board.getMeta() is sent with the title.
	 * The title reaches the board only through the reply, which is saved and announced when it
	 * changed anything.
	 */
	public final void updateDetails(Handler h, String title, int cover) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				if (applyBoardResponse(response)) {
					notifyChanged(true);
				}
				return super.onSuccess(response);
			}
		};
		board.setCover(cover);
		ServerApi.getInstance().updateBoard(callback, board.getId(), title, board.getMeta());
	}

	public final void uploadImage(Handler h, String path) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				return super.onSuccess(response);
			}
		};
		ServerApi.getInstance().uploadStickerImage(callback, new File(path));
	}

	/**
	 * Acts only on schedule stickers: it clears INVISIBLE and sends the change with notify off, so
	 * handleStickerJson gets the reply with notify false.
	 */
	public final void hideScheduledSticker(Handler h, Sticker sticker) {
		if (sticker.hasTypeFlag(ContentFlag.SCHEDULE)) {
			sticker.removeTypeFlag(ContentFlag.INVISIBLE);
			Sticker s = (Sticker) sticker.clone();
			sendStickerUpdate(h, sticker, s, false);
		}
	}

	/**
	 * Deletes the board on the server; a successful reply changes nothing locally.
	 */
	public final void leaveBoard(Handler h) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) {
				return true;
			}
		};
		ServerApi.getInstance().deleteBoard(callback, board.getId());
	}

	/**
	 * Marks the board with status 1 and saves it on the calling thread. It then queues a
	 * BoardManager$18 task, clears the page thumbnails and posts boardListUpdated.
	 */
	public final void saveBoard() {
		board.setStatus(1);
		BoardRepository.save(board);
		IOTaskQueue.getInstance().postNamed(new BoardManager$18(this, board.getId()));
		PageThumbnailManager.getInstance().clearThumbnails(board.getId());
		NotificationCenter.getInstance().postEvent(NotificationEvents.boardListUpdated);
	}

	/**
	 * The current page id is kept in the board's membersSince field. It is saved only when it
	 * changes, and without a UI event.
	 */
	public final void setCurrentPage(Board page) {
		if (this.board.getMembersSince() != page.getId()) {
			this.board.setMembersSince(page.getId());
			notifyChanged(false);
		}
	}

	/**
	 * Falls back to the last cached page when the stored id is not found; returns null when no
	 * page is cached.
	 */
	public final Board getCurrentPage() {
		Board result = pageCache.getPage(board.getMembersSince());
		if (result == null && pageCache.getPageCount() > 0) {
			result = pageCache.getPageAt(pageCache.getPageCount() - 1);
		}
		return result;
	}

	/**
	 * Routes a push message. For another board, all boards are synced. For a page event, pages are
	 * fetched again, plus newer stickers on DELETE. Otherwise newer stickers are fetched. The
	 * callback posts gcmHandleMessage when its success runs.
	 */
	public final void handleGcmMessage(final GcmMessage gcmMessage) {
		ApiCallback callback = new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				NotificationCenter.getInstance().postEventWithData(
						NotificationEvents.gcmHandleMessage, gcmMessage);
				return super.onSuccess(response);
			}
		};
		if (board.getId() != gcmMessage.getBoardId()) {
			AppGlobalApplication.getManager().syncBoards(callback);
		} else if (gcmMessage.isPageEvent()) {
			fetchPages(callback);
			if (gcmMessage.getDataType() == GcmDataType.DELETE) {
				fetchNewer(null);
			}
		} else {
			fetchNewer(callback);
		}
	}

	/**
	 * Marks the board read. A read_at in the reply is stored on the current user's receipt, which
	 * must be in the member map; the board is then saved and announced.
	 */
	public final void fetchRecords(Handler h) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException {
				if (response.hasKey("read_at")) {
					long now = response.getLong("read_at");
					Map<Long, ReadReceipt> members = board.getMembers();
					ReadReceipt rec = members.get(UserSettings.getInstance().getUserId());
					rec.setReadAt(now);
					notifyChanged(true);
				}

				return true;
			}
		};
		ServerApi.getInstance().markBoardRead(callback, board.getId());
	}

	/**
	 * Kicks a user. On success, a matching local member entry is removed and boardMetaUpdated is
	 * posted; the board is not saved to the repository here.
	 */
	public final void removeMember(Handler h, final long userId) {
		ApiCallback callback = new ApiCallback(h) {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
					DataTypeMismatchException, JSONException {
				Map<Long, ReadReceipt> members = board.getMembers();
				if (members.containsKey(userId)) {
					members.remove(userId);
					board.setMembers(members);
					NotificationCenter.getInstance().postEventWithData(
							NotificationEvents.boardMetaUpdated, board);
				}
				return super.onSuccess(response);
			}
		};
		ServerApi.getInstance().kickUser(callback, board.getId(), userId);
	}
}
