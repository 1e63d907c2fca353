// Stand-in for NiftyNotification's Effects (not served): the banner's entrance animation.
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    slideIn
}
