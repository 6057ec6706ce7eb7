package com.aviary.android.feather.library.threading;

/**
 * Marks a screen that runs the tutorial's steps (TutorialBoardActivity). No member is called
 * through it.
 */
public interface TaskContext {
}
