/*
 * Callback for objects that need to know when a shuffle animation has finished.
 */
package com.zalvino.gentundercover.anagramtool;

public interface ShuffleAnimationListener {

    void shuffleAnimationFinished();
}
