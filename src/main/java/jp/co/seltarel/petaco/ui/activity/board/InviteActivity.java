/*
 * Shows the screen for inviting others to a board: it offers a choice of invitee type and of
 * sending channel, and renders a QR code of the board's URL. onCreate reads the intent extras into
 * fields and sets the layout. initViews then looks up the views and restores the saved invitee
 * type and channel. It shows the QR code at once if the board URL is valid, and otherwise fetches
 * the board detail first. The fields inviteeType and inviteTool hold the current choice. onClick
 * changes them, saves them and launches the send action, and updateInviteeSelection and
 * updateToolSelection redraw the screen from them. finish picks the exit animation from
 * hideCloseButton.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.a_2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.widget.ArrowBorderView;
import jp.co.seltarel.petaco.ui.widget.IconFrameStyle;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * Every button on the screen registers this activity as its listener, so all clicks arrive in the
 * single onClick below and are told apart by view id.
 */
public class InviteActivity extends BaseBoardActivity implements View.OnClickListener 
{
    /** QRコードImageView */
    ImageView inviteQrImage = null;

    /** QRコード読み出し済みフラグ */
    boolean qrLoaded = false;
    
    /** 1人で育てるボタンの表示フラグ */
    private boolean showLonely = false;

    /** 贈り先情報の表示フラグ */
    private boolean showInviteeType = false;

    /** 前の画面へ戻れない場合？フラグ */
    private boolean hideCloseButton = false;
    
    /** ボード開始フラグ */
    private boolean startBoardWhenClosed = false;
    
    /** ボードマネージャー */
    BoardManager2 board = null;

    /** 招待先種別 */
    private RelationType inviteeType = null;

    /** 招待手段 */
    private ShareChannel inviteTool = null;
    
    /** タイトルメッセージ */
    private String titleMessage = null;

    
    /** 招待先の下矢印 */
    private ArrowBorderView inviteeArrow = null;
    
    /** 招待手段の上矢印 */
    private ArrowBorderView toolArrow = null;
    
    /** 左側ボタン */
    private View leftButton = null;
    
    /** 右側ボタン */
    private View rightButton = null;

    /**
     * The five invitee buttons share one click branch, where RelationType.fromViewId turns the
     * clicked id into the new inviteeType.
     */
    private TextView inviteeFamily = null;
    
    private TextView inviteeCouple = null;
    
    private TextView inviteeCoworker = null;
    
    private TextView inviteeSchool = null;
    
    private TextView inviteeOther = null;
    
    /**
     * The tool buttons are not matched by their own id when clicked: onClick reads the id of the
     * parent view and passes it to ShareChannel.fromIconResId.
     */
    private TextView mailTool = null;
    
    private TextView kakaoTool = null;
    
    private TextView lineTool = null;
    
    private TextView otherTool = null;
    
    private TextView qrTool = null;
    
    /**
     * Besides showing the per-channel text, a click on this view sends the invite through the
     * selected channel.
     */
    private TextView toolDescription = null;
    
    /**
     * Shown only while the QR channel is selected. Clicking it copies the invite URL and switches
     * inviteTool to COPY.
     */
    private TextView copyLinkButton = null;
    
    private TextView startButton = null; 
    
    private TextView messageText = null;
    
    private TextView qrText = null;
    
    /**
     * Visible only while the LONELY invitee type is selected. updateToolSelection hides it again
     * for any other type.
     */
    private View lonelyPanel = null;
    
    private View toolPanel = null;
    
    /**
     * The alpha loop in updateInviteeSelection walks the children of this container. Each child
     * whose id matches the selected type gets full opacity.
     */
    private ViewGroup inviteeContainer = null;
    
    private ViewGroup toolContainer = null;
    
    private View messageSection = null;
    
    /**
     * Shown or hidden only through setDividerVisibility, which leaves it untouched on API levels
     * below 11.
     */
    private View divider = null;
    
    private View qrSection  = null;
    
    private View messageRow = null;
        
    /* (non-Javadoc)
     * @see jp.co.seltarel.petaco.ui.activity.board.BaseBoardActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();


        // -9999 is the marker for a missing extra. In that case the board of the global manager is
        // used; otherwise a new manager is built for the given board id.
        long boardId = intent.getLongExtra("board_id", -9999);
        if (boardId == -9999) {
            this.board = AppGlobalApplication.getBoardManager();
        } else {
            this.board = new BoardManager2(boardId);
        }

        // A title message switches the window to an overlaid action bar. The feature is requested
        // before setContentView below, as Android requires.
        this.titleMessage = intent.getStringExtra("title_message");
        if (this.titleMessage != null) {

            requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);

        }

        this.showInviteeType  = intent.getBooleanExtra("show_invitee_type", false);
        this.showLonely       = intent.getBooleanExtra("show_lonely", false);
        // A missing extra is passed to fromValue as -1. When the result is null, initViews falls
        // back to the saved invitee type.
        this.inviteeType      = RelationType.fromValue(intent.getIntExtra("selected_invitee_type", -1));
        this.hideCloseButton  = intent.getBooleanExtra("hide_close_button", false);
        this.startBoardWhenClosed
                              = intent.getBooleanExtra("start_board_when_closed", false);

        // The layout is set before the base onCreate runs, after every flag it depends on has been
        // read from the intent.
        setContentView(R.layout.page_invite_tool);
        
        super.onCreate(savedInstanceState);
    }


        
    /* (non-Javadoc)
     * @see jp.co.seltarel.petaco.ui.activity.board.BaseBoardActivity#initViews()
     */
    @Override
    protected final void initViews() 
    {
        // アクションバーのカスタムビュー設定
        actionBar.setDisplayOptions(0, 2);
        // Replaces the standard action bar content with a custom layout, which holds the back
        // button, the close button and the title views looked up below.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_home);

        this.leftButton = this.findViewById(R.id.custom_home_back);
        this.rightButton = this.findViewById(R.id.custom_home_close);

        // Only one of the two buttons stays visible. When hideCloseButton is true the back button
        // is hidden and close remains; otherwise close is hidden and back remains.
        if (this.hideCloseButton) {
            this.leftButton.setVisibility(View.GONE);
        } else {
            this.rightButton.setVisibility(View.GONE);
        }

        // Without a title message the plain invite title is shown. With one, the separate message
        // view shows it and is made visible.
        if (this.titleMessage == null) {
            ((TextView)this.findViewById(R.id.custom_home_title)).setText(R.string.all_title_invite);
        } else {
            TextView titleMsgView = ((TextView)this.findViewById(R.id.custom_home_title_message));
            titleMsgView.setText(this.titleMessage);
            titleMsgView.setVisibility(View.VISIBLE);
        }

        // These lookups must finish before bindListeners and the update methods run, because those
        // use the fields without null checks.
        this.inviteQrImage      =          (ImageView        )findViewById(R.id.invite_page_qr);
        this.toolPanel          =                             findViewById(R.id.invite_page_grouped_panel);
        this.lonelyPanel        =                             findViewById(R.id.invite_page_lonely_panel);
        this.inviteeArrow       =          (ArrowBorderView  )findViewById(R.id.invite_page_invitee_arrow);
        this.toolArrow          =          (ArrowBorderView  )findViewById(R.id.invite_page_tool_arrow);
        this.inviteeContainer   =          (ViewGroup        )findViewById(R.id.invite_page_invitee_container);
        this.inviteeFamily      =          (TextView         )findViewById(R.id.invite_page_invitee_family);
        this.inviteeCouple      =          (TextView         )findViewById(R.id.invite_page_invitee_couple);
        this.inviteeCoworker    =          (TextView         )findViewById(R.id.invite_page_invitee_coworker);
        this.inviteeSchool      =          (TextView         )findViewById(R.id.invite_page_invitee_school);
        this.inviteeOther       =          (TextView         )findViewById(R.id.invite_page_invitee_other);
        this.toolContainer      =          (ViewGroup        )findViewById(R.id.invite_page_tool_container);
        this.mailTool           =          (TextView         )findViewById(R.id.invite_page_mail_tool);
        this.kakaoTool          =          (TextView         )findViewById(R.id.invite_page_kakao_tool);
        this.lineTool           =          (TextView         )findViewById(R.id.invite_page_line_tool);
        this.otherTool          =          (TextView         )findViewById(R.id.invite_page_other_tool);
        this.qrTool             =          (TextView         )findViewById(R.id.invite_page_qr_tool);
        this.messageText        =          (TextView         )findViewById(R.id.invite_page_message);
        this.messageRow         =                             findViewById(R.id.invite_page_message_row);
        this.toolDescription    =          (TextView         )findViewById(R.id.invite_page_tool_description);
        this.messageSection     =                             findViewById(R.id.invite_page_message_section);
        this.divider            =                             findViewById(R.id.invite_page_divider);
        this.copyLinkButton    =          (TextView         )findViewById(R.id.invite_page_copy_link_button);
        this.startButton       =          (TextView         )findViewById(R.id.invite_page_start_button);
        this.qrSection         =                             findViewById(R.id.invite_page_qr_section);
        this.qrText            =          (TextView         )findViewById(R.id.invite_page_qr_text);
        
        // 該当App実行判断
        String processName = "com.kakao.talk";
        // The KAKAO and LINE buttons become visible only when the process with that package name
        // is running. Otherwise they keep the visibility from the layout, which the fallback below
        // checks.
        if ( this.settings.isProcessRunning(processName) )
        {
            this.kakaoTool.setVisibility(View.VISIBLE);
        }
        processName = "jp.naver.line.android";
        if ( this.settings.isProcessRunning(processName) )
        {
            this.lineTool.setVisibility(View.VISIBLE);
        }
        
        // 招待先と招待手段の設定
        if (this.inviteeType == null) {

            // With no invitee type in the intent, the last type saved in settings by onClick is
            // used.
            this.inviteeType = this.settings.getLatestInviteeType();
            
            // おひとりさまである＆おひとりさま選択が無効の場合、初期値は”おひとりさま”とはしない
            if ( ( ! this.showLonely || ! this.showInviteeType ) && this.inviteeType == RelationType.LONELY) 
            {
                this.inviteeType = RelationType.FAMILY;
            }
        }
        // The code saved by onClick under this key is restored, with the MAIL code as the default
        // when nothing has been saved yet.
        this.inviteTool = ShareChannel.fromCode(this.prefs.getInt("latest_invite_tool_type", ShareChannel.MAIL.getCode()));

        // The tool restored from the preferences falls back to MAIL when its code is unknown. It
        // also falls back when it is KAKAO or LINE and that button stayed GONE because the app's
        // process was not found above.
        if (this.inviteTool == null) 
        {
            this.inviteTool = ShareChannel.MAIL;
        } else if (this.inviteTool == ShareChannel.KAKAO && this.kakaoTool.getVisibility() == View.GONE) 
        {
            this.inviteTool = ShareChannel.MAIL;
        } else if (this.inviteTool == ShareChannel.LINE && this.lineTool.getVisibility() == View.GONE)
        {
            this.inviteTool = ShareChannel.MAIL;
        }
        
        // 招待先選択を非表示
        if ( ! this.showInviteeType )
        {            
            this.inviteeContainer.setVisibility(View.GONE);
            this.inviteeArrow.setVisibility(View.GONE);
        }
        
        // qrLoaded becomes true only in the callback of showQrCode, so a later call does not
        // render the code again.
        if (!this.qrLoaded) 
        {
            if (this.board == null) 
            {
                // super.finish skips the overridden finish and its exit animation.
                super.finish();  // don't run preferred method
            } 
            else if ( this.board.isUrlValid() ) 
            {
                showQrCode();
            } 
            else 
            {
                // The selection is drawn before the fetch so the screen is filled while it runs.
                // On success showQrCode draws the code and redraws the selection, and on error the
                // screen closes.
                updateInviteeSelection();

                this.board.fetchDetail(new ApiCallback(1) {
                    
                    @Override
                    public boolean onSuccess(CommonReadableObject response)
                        throws DataNotFoundException, DataTypeMismatchException, JSONException {
                        showQrCode();
                        return super.onSuccess(response);
                    }

                    @Override
                    public boolean handleError(Message msg) throws InterruptedException {
                        InviteActivity.super.finish();   // don't run preferred method
                        return super.handleError(msg);
                    }
                    
                    
                });
            }
        }

        // White for the invitee arrow and gray for the tool arrow, set after the visibility
        // changes above.
        this.inviteeArrow.setArrowColor(IconFrameStyle.WHITE);
        this.toolArrow.setArrowColor(IconFrameStyle.GRAY);
        
        // The base initViews runs last, after every field and view here has been set.
        super.initViews();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() 
    {
        Intent intent = this.getIntent();

        // With no referer extra the screen counts as opened from the board.
        SourceScreen referer = SourceScreen.fromValue( intent.getIntExtra("referer",
            SourceScreen.FROM_BOARD.getValue() ) );

        // When opened right after creating a board, back opens the board of the global manager and
        // then closes this screen.
        if (referer == SourceScreen.FROM_BOARD_CREATE) 
        {
            this.startActivity(a_2.boardIntent(this.context, AppGlobalApplication.getBoardManager().getBoardId()));
            super.finish();
        } 
        else if (referer != SourceScreen.FROM_PROFILE) 
        {
            super.onBackPressed();
        }
    }

    /**
     * QRコード表示を呼び出す
     */
    final void showQrCode() 
    {
        // The QR content is the board URL with one query parameter, f, set to the QR channel's
        // label, giving <url>?f=<label>.
        final String qrContent = String.format("%s?%s=%s",
                this.board.getUrl(),
                "f",
                ShareChannel.QR.getLabel());
        
        // The code is drawn as a square whose side is this dimension in pixels.
        final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.qr_code_size);
        
        // Carries the bitmap from the first runnable, which builds it, to the second, which shows
        // it. The second must run after the first has set it.
        final LoadedImage qrHolder = new LoadedImage();
        
        IOTaskQueue ioQueue = IOTaskQueue.getInstance();
        ioQueue.postBitmapWithCallback(new Runnable() 
        {
            @Override
            public void run() 
            {
                // createQrBitmap returns null when encoding fails. setImageBitmap then gets null
                // and the image view stays empty.
                Bitmap bitmap = InviteActivity.createQrBitmap(qrContent, dimensionPixelSize);
                qrHolder.setBitmap(bitmap);
            }
        }, new Runnable() 
        {
            @Override
            public void run() 
            {
                findViewById(2131165401).setVisibility(View.VISIBLE);

                inviteQrImage.setImageBitmap(qrHolder.getBitmap());

                // Set only after the image is in place, so initViews will not queue a second
                // render.
                qrLoaded = true;
            }
        });
        
        // Runs at once without waiting for the bitmap, so the selection is drawn while the code is
        // still being built.
        updateInviteeSelection();
    }
    
    /* (non-Javadoc)
     * @see jp.co.seltarel.petaco.ui.activity.board.BaseBoardActivity#bindListeners()
     */
    @Override
    protected final void bindListeners() 
    {
        this.leftButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.inviteeFamily.setOnClickListener(this);
        this.inviteeCouple.setOnClickListener(this);
        this.inviteeCoworker.setOnClickListener(this);
        this.inviteeSchool.setOnClickListener(this);
        this.inviteeOther.setOnClickListener(this);
        this.mailTool.setOnClickListener(this);
        this.kakaoTool.setOnClickListener(this);
        this.lineTool.setOnClickListener(this);
        this.otherTool.setOnClickListener(this);
        this.qrTool.setOnClickListener(this);
        
        // The description text is also wired up here, because clicking it sends the invite.
        this.toolDescription.setOnClickListener(this);
        this.copyLinkButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        
        super.bindListeners();
    }

    /**
     * QRコードビットマップ作成
     * @param uri
     * @param size
     * @return 
     */
    private static Bitmap createQrBitmap(String uri, int size) 
    {
        QRCodeWriter qrWriter = new QRCodeWriter();
        
        // Encoding hints for ZXing: a quiet zone one module wide, UTF-8 text and error correction
        // level M.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object> (EncodeHintType.class);
        
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

        BarcodeFormat format = BarcodeFormat.QR_CODE;

        BitMatrix tmp;
        try 
        {
            // ZXing scales the code to the requested size. It can return a larger matrix when the
            // code needs more modules than size allows.
            tmp = qrWriter.encode(uri, format, size, size, hints);
        } 
        catch (WriterException e) 
        {
            // On failure the user sees an error message and the caller receives null instead of a
            // bitmap.
            DialogUtil.showMessage(R.string.error_make_qr_code);
            Logger.callerLocation(e);
            return null;
        }

        // The matrix's own width and height are used rather than size, since they can be larger.
        final int w = tmp.getWidth();
        final int h = tmp.getHeight();
        final int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) 
        {
            // Pixels are stored row by row. With w = 3, the module at x = 2, y = 1 lands at index
            // 1 * 3 + 2 = 5.
            int offset = y * w;
            
            for (int x = 0; x < w; x++) 
            {
                pixels[offset + x] = tmp.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // ARGB_8888 holds the pure black and white values exactly. A stride of w matches the row
        // layout of the pixel array.
        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ret.setPixels(pixels, 0, w, 0, 0, w, h);

        return ret;
    }
    
    /**
     * 情報共有ログ送信
     */
    final void logInviteSend() 
    {
        // Builds the parameters of a send beacon. Every sending path calls it before handing off
        // to another app, or before copying.
        ParamMap paramsWithWhom = new ParamMap();
        
        // 招待先（showInviteeType がOFFの場合は送らない）
        if (this.showInviteeType) 
        {
            // The invitee type is logged only when its selector was shown, because otherwise the
            // user never picked it.
            paramsWithWhom.with("whom", this.inviteeType.getCode());
        }
        
        // 招待導線
        paramsWithWhom.with("from", SourceScreen.fromValue(this.getIntent().getIntExtra(
                "referer", SourceScreen.FROM_BOARD.getValue())).getPath())
            // 招待手段
            .with("to", this.inviteTool.getLabel());

        sendBeaconWithParams("send", paramsWithWhom);
    }
    
    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        final int id = view.getId();

        // Declared outside the switch and final, so the dialog listener in the MAIL branch can
        // capture it after its one assignment.
        final String mailUrl;
        
        switch (id) {
            // 戻るボタン
            case R.id.custom_home_back:
                
                // The back button opens the board first when asked to, then closes this screen
                // through the overridden finish.
                if (this.startBoardWhenClosed) 
                {
                    startActivity(a_2.boardIntent(this.context,
                            AppGlobalApplication.getBoardManager().getBoardId()));
                }
                
                finish();

                break;

            // 閉じるボタン
            case R.id.custom_home_close:
            // Close and start share this branch. Here the board intent is built with an extra
            // false argument, unlike the back branch.
            case R.id.invite_page_start_button:
                
                if (this.startBoardWhenClosed) 
                {
                    startActivity(a_2.boardIntent(this.context,
                            AppGlobalApplication.getBoardManager().getBoardId(), false));
                }
                
                // Every screen but the board is asked to close, so the board (opened above, or the
                // one this screen came from) is the one left.
                NotificationCenter.getInstance().postEventWithData(
                        NotificationEvents.clearActivities, BoardActivity.class.getName());

                // The tutorial_end beacon is sent after finish, because finish only marks the
                // activity and code below it still runs.
                finish();
                
                sendBeacon("tutorial_end");
                
                break;
            
            // 贈り先選択の変更
            case R.id.invite_page_invitee_family:
            case R.id.invite_page_invitee_couple:
            case R.id.invite_page_invitee_coworker:
            case R.id.invite_page_invitee_school:
            case R.id.invite_page_invitee_other:                
                // The chosen type is saved in settings so that a later visit without a
                // selected_invitee_type extra opens with it.
                this.inviteeType = RelationType.fromViewId(id);
                this.settings.setLatestInviteeType(this.inviteeType);
                updateInviteeSelection();
                
                break;
                
            // 招待手段選択の変更
            case R.id.invite_page_mail_tool:
            case R.id.invite_page_kakao_tool:
            case R.id.invite_page_line_tool:
            case R.id.invite_page_other_tool:
            case R.id.invite_page_qr_tool:
                // The chosen tool is saved in the preferences under the same key that initViews
                // reads. Each tool button sits in the icon frame whose id its channel holds.
                this.inviteTool = ShareChannel.fromIconResId(((View) view.getParent()).getId());
                // Saved immediately, so the next visit restores this channel unless its app
                // process is not found.
                this.prefs.putInt("latest_invite_tool_type", this.inviteTool.getCode());
                updateToolSelection();
                
                break;

            // 説明
            case R.id.invite_page_tool_description:
                
                // Built for the current channel before the switch. The KAKAO, LINE and OTHER
                // branches send this text, while MAIL builds its own from mailUrl.
                String inviteUrl = a_2.inviteUrl(this.board.getUrl(), this.inviteTool);
                String message = a_2.inviteMessage(this.board.getDescription(), inviteUrl);
                
                switch (this.inviteTool) 
                {
                    case MAIL:
                        // 招待ダイアログ表示
                        Resources res = this.getResources();
                        // The item order matters: index 0 opens a mail app and index 1 opens SMS,
                        // matching the cases of which below.
                        String[] modes = {
                            res.getString(R.string.invite_open_mailer),
                            res.getString(R.string.invite_send_sms),
                        };

                        // Built for the MAIL channel explicitly. Since this branch runs only when
                        // inviteTool is MAIL, it matches inviteUrl.
                        mailUrl = a_2.inviteUrl(this.board.getUrl(), ShareChannel.MAIL);
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.invite_title);
                        builder.setItems(modes, new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) 
                            {
                                switch (which) {
                                    case 0:
                                    {
                                        logInviteSend();
                                        Context context = InviteActivity.this.context;
                                        String description = board.getDescription();
                                        Resources resources = AppGlobalApplication.getInstance().getResources();
                                        // An empty description gets a fixed subject string.
                                        // Otherwise the description is inserted into the invite
                                        // subject template.
                                        String subject = StringChecks.isEmpty(description)
                                                ? resources.getString(2131493395)
                                                : String.format(resources.getString(R.string.invite_mail_subject),
                                                        description);
                                        String body = a_2.inviteMessage(board.getDescription(), mailUrl);
                                        Intent intent = new Intent();
                                        // ACTION_SENDTO with a mailto: URI limits the chooser to
                                        // apps that handle email.
                                        intent.setAction(Intent.ACTION_SENDTO);
                                        intent.setData(Uri.parse("mailto:"));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                        intent.putExtra(Intent.EXTRA_TEXT, body);
                                        if (!StringChecks.isEmpty("")) {
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                        }
                                        context.startActivity(intent);

                                        break;
                                    }
                                    case 1:
                                    {
                                        logInviteSend();
                                        // The toast is shown before the SMS app opens, with a body
                                        // that carries only the invite URL in the SMS template.
                                        DialogUtil.showToast(R.string.toast_open_sms, Toast.LENGTH_SHORT);
                                        Context context = InviteActivity.this.context;
                                        String smsBody = String.format(AppGlobalApplication.getInstance()
                                            .getResources().getString(R.string.invite_sms_body), mailUrl);
                                        // smsto: with no number opens a new message, and the
                                        // sms_body extra fills in the text.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                        intent.putExtra("sms_body", smsBody);
                                        context.startActivity(intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        
                        builder.show();
                        
                        break;
                    case KAKAO:
                    {
                        logInviteSend();
                        Context context = this.context;
                        // Parameters of the KAKAO link: the invite message, this app's package
                        // name and version, a link type and an API version.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("msg", message);
                        params.put("appid", AppPreferences2.getPackageName2());
                        params.put("appver", AppPreferences2.getInstance().getVersionName());
                        params.put("type", "link");
                        params.put("apiver", "2.0");
                        // The scheme URL and the parameters' query string are joined with ?. Since
                        // HashMap has no fixed order, the order of the parameters is not fixed
                        // either.
                        String kakaoLink = String.format("%s?%s", "kakaolink://sendurl", a_2.queryString(params));
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(kakaoLink));
                        context.startActivity(intent);
                        
                        break;
                    }
                    case LINE:
                        // LINE and OTHER log first and then pass the prepared message on. The QR
                        // and COPY channels fall to the default case and send nothing.
                        logInviteSend();
                        a_2.sendWithLine(this.context, message);
                        
                        break;
                    case OTHER:
                        logInviteSend();
                        a_2.shareText(this.context, message);
                        
                        break;
                    default:
                        break;
                    }
                break;
                
            // リンクコピーボタン   
            case R.id.invite_page_copy_link_button:
            {
                // inviteTool stays COPY after this. It is not saved to the preferences, and the
                // tool selection is not redrawn.
                this.inviteTool = ShareChannel.COPY;

                // Logged after the switch to COPY, so the beacon's to value is the COPY label.
                logInviteSend();
                
                String inviteUrl1 = a_2.inviteUrl(this.board.getUrl(), this.inviteTool);
                
                a_2.copyToClipboard(this.context, (CharSequence) inviteUrl1);

                DialogUtil.showToast(R.string.invite_page_toast_already_copy_link, Toast.LENGTH_SHORT);
                
                break;
            }
                
            default:
                break;
        }
        
    }
    
    /**
     * 招待先選択状態更新
     */
    private void updateInviteeSelection() 
    {
        // The arrow is positioned under the view whose id belongs to the selected type. This needs
        // inviteeType to be non-null, which initViews ensures.
        View selectedInviteeView = findViewById(this.inviteeType.getViewId());
        this.inviteeArrow.setArrowPosition(selectedInviteeView);
        
        int inviteeCount = this.inviteeContainer.getChildCount();
        
        // The selected invitee is drawn at full opacity and every other child at 0.5.
        for (int i = 0; i < inviteeCount; ++i) 
        {
            View child = this.inviteeContainer.getChildAt(i);
            a_2.setAlpha(child, (child.getId() == this.inviteeType.getViewId() ? 1.0f : 0.5f));
        }

        // おひとりさまが選択された！
        if (this.inviteeType == RelationType.LONELY) 
        {
            this.toolContainer.setVisibility(View.GONE);
            this.toolPanel.setVisibility(View.GONE);
            this.toolArrow.setVisibility(View.GONE);
            this.lonelyPanel.setVisibility(View.VISIBLE);
            this.messageSection.setVisibility(View.GONE);
            
            this.setDividerVisibility(View.GONE);
            
        } 
        else 
        {
            // Any other type redraws the tool area. That hides the lonely panel and shows the tool
            // controls again.
            updateToolSelection();
        }
    }

    /**
     * 招待ツール状態更新
     */
    private void updateToolSelection() 
    {
        this.lonelyPanel.setVisibility(View.GONE);

        // The same icon resource id is used to place the arrow, to set each child's opacity and,
        // in onClick, to recover the channel from a clicked button's parent.
        View selectedToolView = findViewById(this.inviteTool.getIconResId());
        this.toolArrow.setArrowPosition(selectedToolView);
        
        int toolCount = this.toolContainer.getChildCount();
        
        for (int i = 0; i < toolCount; ++i) 
        {
            View child = this.toolContainer.getChildAt(i);
            a_2.setAlpha(child, child.getId() == this.inviteTool.getIconResId() ? 1.0f : 0.5f);
        }

        // Every message channel sets its own description and shows the message preview. QR instead
        // shows the URL and the copy button. Other channels change only the arrow and the opacity.
        switch (this.inviteTool) 
        {
            case MAIL:
                this.toolDescription.setText(R.string.invite_mail_description);
                showMessageTool();
                
                break;
            case KAKAO:
                this.toolDescription.setText(R.string.invite_kakao_description);
                showMessageTool();

                break;
                
            case LINE:
                this.toolDescription.setText(R.string.invite_line_description);
                showMessageTool();
                
                break;
                
            case OTHER:
                this.toolDescription.setText(R.string.invite_other_description);
                showMessageTool();
                
                break;
            case QR:
                
                // In QR mode the URL for the QR channel is shown as text, and the message row and
                // section are hidden.
                String invateUrl = a_2.inviteUrl(this.board.getUrl(), this.inviteTool);

                this.qrText.setText(invateUrl);
                
                this.qrSection.setVisibility(View.VISIBLE);
                this.copyLinkButton.setVisibility(View.VISIBLE);
                this.messageRow.setVisibility(View.GONE);
                this.messageSection.setVisibility(View.GONE);
                
                this.setDividerVisibility(View.GONE);
                
                break;
            default:
                break;
            }

        // Shown unconditionally at the end, which undoes the hiding done for the LONELY type.
        this.toolArrow.setVisibility(View.VISIBLE);
        this.toolContainer.setVisibility(View.VISIBLE);
        this.toolPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the text that will be sent. It is built the same way as the message in onClick, so the
     * preview matches what KAKAO, LINE and OTHER send.
     */
    private void showMessageTool() {
        this.qrSection.setVisibility(View.GONE);
        this.copyLinkButton.setVisibility(View.GONE);
        String invateUrl = a_2.inviteUrl(this.board.getUrl(), this.inviteTool);
        String inviteMsg = a_2.inviteMessage(this.board.getDescription(), invateUrl);
        this.messageText.setText(inviteMsg);
        this.messageRow.setVisibility(View.VISIBLE);
        this.messageSection.setVisibility(View.VISIBLE);
        
        this.setDividerVisibility(View.VISIBLE);
    }
    
    /**
     * ディバイダー表示制御 ※Androidバージョンで分別
     * @param execFlg
     */
    private void setDividerVisibility(int execFlg)
    {
        // API 11以上のみ反映
        if ( android.os.Build.VERSION.SDK_INT >= 11)
        {
            // Below API level 11 the divider keeps the visibility it has in the layout.
            this.divider.setVisibility(execFlg);
        }
    }
    
    /**
     * Every close path in this class picks up the animation below. Only the two direct
     * super.finish calls in initViews skip it.
     */
    @Override
    public void finish() {
        super.finish();

        // Without a back button the screen fades out. Otherwise it slides down.
        if (this.hideCloseButton) {
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            this.overridePendingTransition(0, R.anim.slide_down);
        }
    }
    
}
