/*
 * Callbacks for when a tutorial scene's step is shown and when it is hidden.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

public interface TutorialStepListener
{

    void onStepShown(TutorialScene scene);

    void onStepHidden(TutorialScene scene);
}
