// Stand-in for the Kin SDK (payment service): account migration events (the stand-in never migrates).
package kin.devplatform;

public interface KinMigrationListener {
    void onStart();

    void onFinish();

    void onError(Exception e);
}
