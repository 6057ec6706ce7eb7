/*
 * Clears the image's animation before removing it from the container; both are taken from the
 * animation listener that posted this runnable.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$8$1 implements Runnable {
    private BoardActivity$69 animationListener;

    BoardActivity$8$1(final BoardActivity$69 animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void run() {
        this.animationListener.image.setAnimation( null );
        this.animationListener.container.removeView(this.animationListener.image);
    }
}
