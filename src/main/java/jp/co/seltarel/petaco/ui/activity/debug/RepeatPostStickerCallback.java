/*
 * Drives a chain of sticker posts. Each successful response starts the next post with a fresh
 * callback holding one less remaining count, until a callback holding 1 ends the chain with a
 * toast.
 */
package jp.co.seltarel.petaco.ui.activity.debug;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;

import org.json.JSONException;

// Posts the sticker again after each response until the count runs out
final class RepeatPostStickerCallback extends ApiCallback
{
    private DebugPreferenceActivity mActivity;
    private int mCount;
    private Sticker mSticker;

    RepeatPostStickerCallback(DebugPreferenceActivity activity, int i, int j, Sticker sticker)
    {
        super(i);

        mActivity = activity;
        mCount = j;
        mSticker = sticker;
    }

    @Override
    public final boolean onSuccess(CommonReadableObject data)
        throws DataNotFoundException, DataTypeMismatchException, JSONException
    {
        // Starting from 12, each callback posts again with one less, through 2 posting with 1. The
        // callback holding 1 only toasts.
        if (mCount > 1)
        {
            AppGlobalApplication.getBoardManager().postSticker(new RepeatPostStickerCallback(mActivity, 1, mCount - 1, mSticker), mSticker);
            // A progress toast appears at every remaining count divisible by five, for example 10
            // and 5.
            if (mCount % 5 == 0)
            {
                DialogUtil.showToast(String.format("Remaining Count: %s", new Object[] {
                    Integer.valueOf(mCount)
                }), 0);
            }
        } else
        {
            DialogUtil.showToast("finished.", 0);
        }
        return super.onSuccess(data);
    }
}
