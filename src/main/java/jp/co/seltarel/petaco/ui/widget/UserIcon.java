/*
 * Shows a user's badge image as the background of a frame, starting from a default drawable.
 * loadIcon picks the source: for badge type 1 with an HTTP URL badge it either starts a download
 * while showing the preset icon or reads a cached rounded bitmap on the IO queue; any other user
 * gets the preset icon resource for the badge code. Queued results are applied only if the user is
 * still the same object as when the work was posted, so a view reassigned through setUser does not
 * show a stale image.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.imageloader.ImageLoaderTaskQueue;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.StringChecks;

public class UserIcon extends FrameLayout {

    protected Context context;
    protected Badge user;

    /**
     * UserIcon 생성자
     *
     * @param context context
     * @param attrs AttributeSet
     */
    public UserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        user = null;

        // With no user, only the default icon is shown until setUser is called.
        initIcon();
    }

    /**
     * UserIcon 생성자
     *
     * @param context
     * @param user
     */
    public UserIcon(Context context, Badge user) {
        super(context);

        this.context = context;
        this.user = user;

        initIcon();

        if(user != null) {
            loadIcon();
        }
    }

    protected void initIcon() {
        setDefaultIcon();
    }

    protected Bitmap getCachedUserIcon(String badge) {
        return AnnounceManager.getRoundedImage(badge);
    }

    protected final boolean isCached() {
        // Both this and getPresetUserIcon dereference user, so they need a non-null user.
        return AnnounceManager.hasRoundedImage(user.getBadge());
    }

    protected int getPresetUserIcon() {
        return BadgeType.fromCode(user.getBadge()).getSmallIconResId();
    }

    protected int getDefaultUserIcon() {
        return R.drawable.default_profile_01;
    }

    public void setDefaultIcon() {
        setImageResource(getDefaultUserIcon());
    }

    protected final void loadIcon() {
        if(user == null) {
            // A null user clears the background to transparent rather than showing the default
            // icon.
            setBackgroundColor(Color.TRANSPARENT);
        }
        else if(user.getBadgeType() == 1 && StringChecks.isHttpUrl(user.getBadge())) {
            if(!isCached()) {
                // The preset icon fills in while the image downloads to the file from
                // AnnounceManager; UserIconLoadListener receives the result.
                setImageResource(getPresetUserIcon());

                File trg = AnnounceManager.getImageFile(user.getBadge());
                UserIconLoadListener listener = new UserIconLoadListener(this, user.getBadge(), trg);
                ImageLoaderTaskQueue.getInstance().enqueueLoad(user.getBadge(), trg, listener);
            }
            else {
                // LoadedImage carries the bitmap from the work runnable to the callback; badge and
                // target are captured now so a later setUser cannot change what is loaded or
                // checked.
                final LoadedImage loaded = new LoadedImage();
                final Badge target = user;
                final String badge = user.getBadge();

                IOTaskQueue.getInstance().postBitmapWithCallback(
                        new Runnable() {
                            @Override
                            public void run() {
                                loaded.setBitmap(getCachedUserIcon(badge));
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // Identity comparison: a different Badge object, even one with the
                                // same badge, drops the result.
                                if(user == target) {
                                    setImage(loaded.getBitmap());
                                }
                            }
                        }
                );
            }
        }
        else {
            final Badge target = user;
            IOTaskQueue.getInstance().postBitmapWithCallback(
                new Runnable() {
                    // The work step is empty; posting still routes the preset icon through the
                    // callback so the same user check applies.
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        if(user == target) {
                            setImageResource(getPresetUserIcon());
                        }
                    }
                }
            );
        }
    }

    public void setUser(Badge user) {
        this.user = user;
        loadIcon();
    }

    public Badge getUser() {
        return user;
    }

    /**
     * 지정한 이미지를 아이콘으로 표시한다.
     *
     * @param imageUri uri of image to load
     */
    public void setImage(Uri imageUri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
            setImage(bitmap);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 지정한 이미지를 아이콘으로 표시한다.
     *
     * @param imageBitmap bitmap of image to load
     */
    public void setImage(Bitmap imageBitmap) {
        Resources res = getResources();

        // Passing Resources lets the drawable scale the bitmap for the screen density.
        BitmapDrawable ninePatchBitmapDrawable = new BitmapDrawable(res, imageBitmap);
        a_2.setBackground(this, ninePatchBitmapDrawable);
    }

    public void setImageResource(int id) {
        // Images are set as the background so child views, such as an overlay, draw above them.
        this.setBackgroundResource(id);
    }
}
