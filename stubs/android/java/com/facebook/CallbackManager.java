// Stand-in for the Facebook SDK (sign-in service): the handle a login callback is registered with.
// The stand-in's login needs no activity round trip, so onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
