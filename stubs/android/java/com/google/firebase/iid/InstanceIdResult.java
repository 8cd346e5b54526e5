// Stand-in for Firebase Instance ID (push service): the install's id and push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
