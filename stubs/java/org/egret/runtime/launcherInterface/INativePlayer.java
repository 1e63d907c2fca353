// Stand-in for the Egret runtime's INativePlayer (not served): only the callback interface
// through which the game calls into native code.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
