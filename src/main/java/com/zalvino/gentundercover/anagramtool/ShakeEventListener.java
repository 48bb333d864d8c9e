/*
 * Callback invoked on a detected shake; AnagramToolView responds by starting a shuffle.
 */
package com.zalvino.gentundercover.anagramtool;

public interface ShakeEventListener {
 
    public void onShake();
    
}
