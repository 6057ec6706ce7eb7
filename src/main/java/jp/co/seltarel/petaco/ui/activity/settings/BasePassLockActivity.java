/*
 * Base class for four-digit PIN entry screens. It labels a numeric keypad, stores typed digits,
 * and animates one indicator dot per digit. Every key tap goes through keypadListener, which drops
 * taps while inputLocked is set and otherwise calls addDigit or removeDigit based on the key's
 * tag. When the fourth digit arrives, the digits are joined into a string and handed to the
 * subclass's onPinEntered. The protected helpers clearEntry, playShakeAnimation, lockInput and
 * unlockInput let subclasses reset the entry, show a shake and gate input after that.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.TintableImageView;

/** PINコード入力画面のベースとなるクラス。 */
public abstract class BasePassLockActivity extends BaseFragmentActivity {

    /** ドットの表示状態を示すドローアブル定義。 */
    private Integer[] dotDrawables = {
            R.drawable.anim_pin3_to_1,
            R.drawable.anim_pin1_to_0,
            R.drawable.anim_pin3_to_2,
            R.drawable.anim_pin2_to_1,
    };

    /** PINコード表示部のImageViewを保持する配列。 */
    private ImageView[] dotViews;

    /** 入力されたPINコードを一時的に保持する配列。 */
    private int[] enteredDigits;

    /** 入力されたPINコードの桁数。 */
    private int enteredCount;

    /** 入力を受け付けない状態かどうか。 */
    protected boolean inputLocked;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_passlock);

        // Both arrays hold four slots; the literal 4 in initViews, addDigit and clearEntry has to
        // stay in step with these sizes.
        dotViews = new ImageView[4];
        for (int index = 0; index < dotViews.length; index++) {
            dotViews[index] = null;
        }
        enteredDigits = new int[4];
        for (int index = 0; index < enteredDigits.length; index++) {
            enteredDigits[index] = 0;
        }
        // The screen starts with no digits entered and input accepted.
        enteredCount = 0;
        inputLocked = false;

        // The layout, arrays and counters are all in place before super.onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // PIN表示部を初期化する
        final LinearLayout pinDisplay = (LinearLayout)findViewById(R.id.pin_display);
        for (int index = 0; index < 4; index++) {
            final ImageView dotView = (ImageView)pinDisplay.getChildAt(index);
            // Each dot gets its TransitionDrawable by position; addDigit plays the transition
            // forward and removeDigit reverses it.
            dotView.setImageResource(dotDrawables[index]);
            dotViews[index] = dotView;
        }

        // キーパッドの表示とタグを初期化する
        final GridLayout keypad = (GridLayout)findViewById(R.id.keypad);
        // Keypad children are expected in the order 1 to 9, then 0, then delete. Child 0 shows "1"
        // with tag 1, child 8 shows "9", child 9 shows "0" with tag 0, and child 10 is the delete
        // key. Any child past index 10 gets no tag.
        for (int index = 0; index < keypad.getChildCount(); index++) {
            if (index <= 8) {
                final TextView numberKey = (TextView)keypad.getChildAt(index);
                numberKey.setText(String.valueOf(index + 1));
                numberKey.setTag(index + 1);
            } else if (index == 9) {
                final TextView numberKey = (TextView)keypad.getChildAt(index);
                numberKey.setText("0");
                numberKey.setTag(0);
            } else if (index == 10) {
                final TintableImageView deleteKey = (TintableImageView)keypad.getChildAt(index);

                // 押下状態の色を設定する
                deleteKey.setPressedTintColorResource(R.color.tap_overlay);

                // 999 marks the delete key and cannot clash with a digit tag, which runs from 0 to
                // 9.
                deleteKey.setTag(999);
            }
        }
    }

    @Override
    protected final void initData() {
        super.initData();

        final GridLayout keypad = (GridLayout)findViewById(R.id.keypad);
        for (int index = 0; index < keypad.getChildCount(); index++) {
            // Every child gets the listener, including untagged ones; keypadListener ignores those
            // through its tag check.
            keypad.getChildAt(index).setOnClickListener(keypadListener);
        }
    }

    /**
     * PINコードが入力されるたびにアニメーションを実行する。
     *
     * @param digit 押下されたキーのコード
     */
    protected final void addDigit(final int digit) {
        // Taps after the fourth digit are dropped until clearEntry sets the count back to zero.
        if (enteredCount < 4) {
            enteredDigits[enteredCount] = digit;

            final ImageView view = dotViews[enteredCount];

            // 拡大→縮小のアニメーション
            final Animation enlargeAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                    view.getWidth() / 2, view.getHeight() / 2);
            // The pivot at half the view's size keeps the dot scaling about its centre. It grows
            // to 1.2 in 100 ms, then the listener shrinks it back to 1 in 300 ms, while its image
            // cross-fades over 300 ms.
            enlargeAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public final void onAnimationEnd(final Animation animation) {
                    // The finished animation is cleared before the return scale starts on the same
                    // view.
                    view.setAnimation(null);

                    final Animation returnAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                            view.getWidth() / 2, view.getHeight() / 2);
                    returnAnimation.setDuration(300);
                    view.startAnimation(returnAnimation);
                }
            });
            enlargeAnimation.setDuration(100);
            view.startAnimation(enlargeAnimation);

            // クロスフェードのアニメーション
            ((TransitionDrawable)view.getDrawable()).startTransition(300);

            enteredCount++;

            // Example: keys 0, 1, 2, 5 fill enteredDigits as {0,1,2,5}, and the loop builds
            // "0125". The digits are appended as text, so the leading zero is kept.
            if (enteredCount == 4) {
                final StringBuilder builder = new StringBuilder();
                for (final int digit2 : enteredDigits) {
                    builder.append(digit2);
                }

                // PIN入力完了時の処理を呼び出す
                onPinEntered(builder.toString());
            }
        }
    }

    /**
     * PINコードを1桁削除する。
     * アニメーションを実行する。
     */
    protected final void removeDigit() {
        // Nothing happens with no digits entered. Otherwise the count drops first, so it points at
        // the last filled dot; that slot in enteredDigits is overwritten by the next addDigit.
        if (enteredCount > 0) {
            enteredCount--;

            final ImageView view = dotViews[enteredCount];

            // 拡大→縮小のアニメーション
            final Animation animation = new ScaleAnimation(1, 0.9f, 1, 1.2f,
                    view.getWidth() / 2, view.getHeight() / 2);
            // The dot squashes to 0.9 wide by 1.2 tall, swaps to 1.2 wide by 0.9 tall, then
            // settles back to 1, taking 100, 200 and 200 ms.
            animation.setAnimationListener(new AnimationAdapter() {
                @Override
                public final void onAnimationEnd(final Animation animation) {
                    view.setAnimation(null);

                    final Animation animation2 = new ScaleAnimation(0.9f, 1.2f, 1.2f, 0.9f,
                            view.getWidth() / 2, view.getHeight() / 2);
                    animation2.setAnimationListener(new AnimationAdapter() {
                        @Override
                        public final void onAnimationEnd(final Animation animation) {
                            final Animation animation3 = new ScaleAnimation(1.2f, 1, 0.9f, 1,
                                    view.getWidth() / 2, view.getHeight() / 2);
                            animation3.setDuration(200);
                            view.startAnimation(animation3);
                        }
                    });
                    animation2.setDuration(200);
                    view.startAnimation(animation2);
                }
            });
            // The cross-fade reverse starts together with the first scale step and returns the dot
            // to its empty image over 300 ms.
            animation.setDuration(100);
            view.startAnimation(animation);

            // クロスフェードのアニメーション
            ((TransitionDrawable)view.getDrawable()).reverseTransition(300);
        }
    }

    /** キーパッドのイベントリスナ。 */
    private View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Object tag = view.getTag();
            // Views without an Integer tag are ignored, and while inputLocked is set no key
            // reaches addDigit or removeDigit.
            if (tag instanceof Integer) {
                if (inputLocked == false) {
                    final int digit = (Integer)tag;
                    if (digit == 999) {
                        // 削除ボタン
                        removeDigit();
                    } else {
                        // 数字キー
                        addDigit(digit);
                    }
                }
            }
        }
    };

    /** PIN入力をクリアする。 */
    protected final void clearEntry() {
        // Setting the count to zero lets addDigit accept four new digits. resetTransition snaps
        // each dot back to its first image without animating.
        enteredCount = 0;
        for (int index = 0; index < 4; index++) {
            ((TransitionDrawable)dotViews[index].getDrawable()).resetTransition();
        }
    }

    /** シェイクアニメーションを実行する。 */
    protected final void playShakeAnimation() {
        final View rootView = findViewById(R.id.pin_root);
        // The shake runs on the whole pin_root container, not on single dots.
        final Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
        rootView.startAnimation(shakeAnimation);
    }

    /** 入力を受け付けない状態にする。 */
    protected final void lockInput() {
        // This flag only gates keypadListener; direct calls to addDigit or removeDigit still take
        // effect.
        inputLocked = true;
    }

    /** 入力を受け付ける状態にする。 */
    protected final void unlockInput() {
        inputLocked = false;
    }

    /**
     * Called once per full entry with exactly four characters; the count stays at 4 until
     * clearEntry runs, so later key taps are ignored.
     */
    protected abstract void onPinEntered(String pin);
}
