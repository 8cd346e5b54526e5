// Stand-in for the Kin SDK (payment service): error of a Kin call.
package kin.devplatform.exception;

public class KinEcosystemException extends Exception {
    public KinEcosystemException(String message) {
        super(message);
    }
}
