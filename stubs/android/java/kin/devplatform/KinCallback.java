// Stand-in for the Kin SDK (payment service): result callback of Kin calls.
package kin.devplatform;

import kin.devplatform.exception.KinEcosystemException;

public interface KinCallback<T> {
    void onResponse(T response);

    void onFailure(KinEcosystemException error);
}
